package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.common.types.WellKnownColumn;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.WhereClause;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.groups.blockgroup.BlockGroup;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.db.DBTranslator;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.LogManager;

/**
 * This represents an actual database-backed datablock. The core functionality contained here
 * allows us to build and edit queries / views into arbitrary DB tables.
 */
public class DBDataBlock extends Datablock {
  private static final String LOGGER_NAME = "sqlbridge.TransactionGroups.Block.DBDataBlock";

  private String writeQuery;
  private String readQuery;
  private boolean isUpdate; //Update mode
  private RecordSelectionMode recSelMode;
  private boolean writeAll;
  private WhereClause whereClause;  /* We only track this if we are a custom mode datablock */
  private Long[] rowNdxArry; /* This is a listing of row index values found in the source table */
  private boolean rowNdxUpdateRequired = true; /* Force a reindex of row indexes if true */
  private boolean storeBlockID = false;
  private boolean storeRowID = false;
  private boolean storeQuality = false;
  private boolean storeTimestamp = false;
  private String colQuoteChar = "";

  private String blockIdQueryCache = null;
  private boolean useJdbcBatching = false;


  /**
   * The quote character allows us to process keyword / illegal column names
   */
  public DBDataBlock(BlockGroup owner, final String colQuoteChar)
          throws InvalidConfigurationExeception {
    super(owner);
    this.colQuoteChar = colQuoteChar;
    isUpdate = CommonGroupProperties.REC_MODE.getValueFrom(getOwner().getSettings()) == RecordMode.UPDATE;
    // Writing all rows applies only to insert modes; update mode writes only rows flagged as
    // changed.
    writeAll = !isUpdate &&
            (CommonGroupProperties.FORCE_WRITE_ALL.getValueFrom(getOwner().getSettings())                        ||
            CommonGroupProperties.REC_MODE.getValueFrom(getOwner().getSettings()) == RecordMode.INSERT_ALL)
    ;
    recSelMode = CommonGroupProperties.REC_SELECT_MODE.getValueFrom(getOwner().getSettings());

    // The block id is never stored in update mode.
    storeBlockID = !isUpdate && CommonGroupProperties.STORE_BLOCK_ID.getValueFrom(owner.getSettings());
    storeRowID = CommonGroupProperties.STORE_ROW_ID.getValueFrom(owner.getSettings());
    storeQuality = CommonGroupProperties.STORE_QUALITY.getValueFrom(owner.getSettings());
    storeTimestamp = CommonGroupProperties.STORE_TIMESTAMP.getValueFrom(owner.getSettings());
    this.coerce = Boolean.TRUE.equals(CommonGroupProperties.COERCE_FROM_DB.getValueFrom(owner.getSettings()));
  }

  protected String getBlockIDQuery(){
    if(blockIdQueryCache == null){
      final String qc = getColQuoteChar();
      // Built once and cached. FIRST selection in update mode takes the lowest block id, every
      // other mode the highest, e.g. SELECT max("blockid") FROM t.
      blockIdQueryCache = String.format("SELECT %s(%s%s%s) FROM %s",
        (isUpdate && recSelMode == RecordSelectionMode.FIRST) ?
                "min" : "max",
          qc,
          getOwner().getColumnName(WellKnownColumn.BLOCKID),
          qc,
          CommonGroupProperties.TABLE_NAME.getValueFrom(getOwner().getSettings())
      );
    }
    return blockIdQueryCache;
  }

  protected String getColQuoteChar() {
    return colQuoteChar;
  }

  /**
   * This controls whether we write only modified rows to the DB or if we write all rows
   *
   * @return
   */
  protected boolean getWriteAllRows() {
    return writeAll;
  }

  /**
   * This builds both insert queries OR update queries depending on whether the DB is in insert
   * or update mode
   */
  protected void buildQuery() {
    writeQuery = isUpdate ? buildUpdateQuery() : buildInsertQuery();
    readQuery = buildReadQuery();
  }

  protected String getWriteQuery() {
    return writeQuery;
  }

  protected String getReadQuery() {
    //Format the read query according to the mode and any additional settings
    if (whereClause != null && whereClause.isDynamic()) {
      // A dynamic where clause fills the %s placeholder that buildReadQuery left in the query.
      return String.format(readQuery, whereClause.toString());
    } else if (isUpdate &&
            (recSelMode == RecordSelectionMode.FIRST || recSelMode == RecordSelectionMode.LAST)) {
      // Fills the two %d bounds with the first and last known row indexes. With 3 rows and indexes
      // [5,6,7] this gives >=5 AND <=7. Without an index array both bounds are -1.
      return String.format(readQuery,
              getRowIndex(0),
              getRowIndex(rowNdxArry == null ? 0 : Math.max(0, rowNdxArry.length - 1))
      );
    }

    //Just return the unaltered query
    return readQuery;
  }

  /**
   *
   * @param rowId Zero based row id
   * @return
   */
  protected Long getRowIndex(int rowId) {
    // -1 means no source-table row exists for this position; writeBlock skips such rows in update
    // mode.
    if (rowNdxArry == null)
      return -1L;

    return rowId >= rowNdxArry.length ? -1L :
            rowNdxArry[rowId];

  }

  /**
   * A group evaluation can call this at any time to save out the rows as required.
   *
   * @param context The current context.
   */
  public void checkRows(final GroupEvaluationContext context) throws Exception {
    SRConnection conn = context.openPrimaryConnection();
    try {
      //Check that we have the appropriate number of rows in the DB table
      int cnt = TypeUtilities.toInteger(conn.runScalarQuery(
              String.format("SELECT count(*) FROM %s",
                      CommonGroupProperties.TABLE_NAME.getValueFrom(getOwner().getSettings())
              )));
      //Do we need to create rows?
      if (cnt < rows.size() &&
              CommonGroupProperties.AUTO_CREATE_ROWS.getValueFrom(getOwner().getSettings())) {
        writeBlock(conn, buildInsertQuery(), true, false, new Timestamp(System.currentTimeMillis()), cnt);
      }
    } finally {
      DBUtilities.close(conn, null);
    }
  }

  /**
   * This populates the row index array
   *
   * @param conn A ready connection to the primary DB
   * @throws Exception
   */
  protected void updateRowIndexArray(SRConnection conn) throws Exception {
    Statement stmt = null;
    try {
      //This gets the row index array. This distinguishes rows by their index value NOT their row id (which is
      //constructed to facilitate simple storage of data and how we are most commonly storing data in
      //the destination table

      stmt = conn.createStatement();
      String ndxCol = getOwner().getColumnName(WellKnownColumn.INDEX);
      String table = CommonGroupProperties.TABLE_NAME.getValueFrom(getOwner().getSettings());
      //Modify the query according to the current mode
      String where = "";
      String sort = "ASC";
      String qc = getColQuoteChar();

      // In CUSTOM mode the where clause alone selects rows. In LAST mode the sort is descending,
      // so the row limit keeps the highest indexes.
      if (recSelMode == RecordSelectionMode.CUSTOM) { //Everything is carried by the where clause
        where = (whereClause == null) ? "" : whereClause.toString();
      } else if (recSelMode == RecordSelectionMode.LAST) {
        sort = "DESC";
      }
      String query = String.format("SELECT %s%s%s FROM %s %s ORDER BY %s%s%s %s",
              qc,
              ndxCol,
              qc,
              table,
              where,
              qc,
              ndxCol,
              qc,
              sort);
      // Caps the result at the block size, so at most one index is read per block row.
      stmt.setMaxRows(getRows().size());
      if (stmt.execute(query)) {
        ResultSet res = stmt.getResultSet();
        List<Long> ndxs = new ArrayList<Long>();
        while (res.next()) {
          ndxs.add(res.getLong(1));
        }
        //Put our array together
        rowNdxArry = new Long[ndxs.size()];
        rowNdxArry = ndxs.toArray(rowNdxArry);
        // Sorted ascending so that array position i matches the i-th record of the read query,
        // which also orders by index ascending.
        Arrays.sort(rowNdxArry);

        //Check for any duplications
        for (int i = 1; i < rowNdxArry.length; ++i) {
          if (rowNdxArry[i-1].equals(rowNdxArry[i])) {
            throw new EvaluationException(String.format(
                    "Duplicate value found for index column '%s'.The block group index must uniquely identify" +
                            " each row.", ndxCol));
          }
        }
      }
    } finally {
      DBUtilities.close(null, stmt);
    }
    //We have done an update, it will only be required again if the cond/modes change
    rowNdxUpdateRequired = false;
  }

  public void initialize() throws Exception {
    //Construct and initialize our where clause if we are in update mode and custom query is enabled
    if (isUpdate && recSelMode == RecordSelectionMode.CUSTOM) {
      // Must run before buildQuery(): buildReadQuery decides between a %s placeholder and an
      // inline clause based on this where clause.
      whereClause = WhereClause.parse(getOwner().getNewExpressionParseContext(),
              CommonGroupProperties.WHERE_CLAUSE.getFrom(getOwner().getSettings()).getTypedValue());
      whereClause.startup(); //Just creates the node tree
      whereClause.execute(); //Take a stab at providing an interim value from the tree
    }
    //Build our queries according to the current configuration
    buildQuery();
  }

  public void uninitialize() {
    if (whereClause != null) {
      whereClause.shutdown();
      whereClause = null;
    }
  }

  public void postEvaluate(final GroupEvaluationContext context) throws EvaluationException {
    int writeCount = 0;
    long startTime = System.currentTimeMillis();
    SRConnection conn = null;
    Timestamp blockTS = new Timestamp(new Date().getTime());
    //Perform our DB writes here
    try {
      conn = context.openPrimaryConnection();
      // Writes always start at row 0; the update flag selects whether rows without a source index
      // are skipped.
      writeCount = writeBlock(
              conn, getWriteQuery(), getWriteAllRows(), isUpdate, blockTS,
              0);
    } catch (Exception e) {
      throw new EvaluationException(e);
    } finally {
      DBUtilities.close(conn, null);
    }
    //We have new values in the DB. Tell the context we did a db write
    owner.getLogger().debug(String.format("Datablock wrote %d rows in %d ms", writeCount,
            System.currentTimeMillis() - startTime));
    context.incrementDBWriteCount(writeCount);

  }

  public void preEvaluate(final GroupEvaluationContext context) throws EvaluationException {
    if (isUpdate) {
      long startTime = System.currentTimeMillis();
      try {
        //Perform our reads here
        if (whereClause != null) {
          whereClause.execute(); //Take a stab at providing an interim value from the tree. Will be adjusted
          //as needed
        }

        final List<Row> rows = getRows();

        final SRConnection conn = context.openPrimaryConnection();
        Statement stmt = null;
        DBTranslator translator = conn.getParentDatasource().getTranslator();
        try {
          //Perform any necessary housekeeping before querying the data table
          if (rowNdxUpdateRequired || recSelMode != RecordSelectionMode.CUSTOM ||
                  (whereClause != null && whereClause.isDynamic())) {
            updateRowIndexArray(conn);
          }
          //Set up the read query
          String readQuery = getReadQuery();
          final int readSize = getRows().size();
          if (translator != null) {
            // Limits the result to the block size with the datasource's own syntax; without a
            // translator, only the loop below bounds it.
            readQuery = translator.applyLimit(readQuery, readSize);
          }
          //Set up the query using a normal statement. The DB should probably support sensitive updates if available
          stmt = conn.createStatement();
          if (stmt.execute(readQuery)) {
            ResultSet rs = stmt.getResultSet();
            //Update all rows we pulled values for
            int rowNdx = 0;
            // Record i goes to row i; this relies on the read query ordering by index ascending.
            while (rowNdx < rows.size()) {
              if (rs.next()) {
                rows.get(rowNdx).updateValues(getValuesForRow(rs));
              } else {
                break; //Break if we drop out of record
              }
              ++rowNdx;
            }
            //Now we populate with bad values if not enough records were retrieved from DB
            while (rowNdx < rows.size()) {
              rows.get(rowNdx).updateValues(getValuesForRow(null));
              ++rowNdx;
            }
          }
        } finally {
          DBUtilities.close(conn, stmt);
        }
      } catch (Exception e) {
        throw new EvaluationException(e);
      }
      LogManager.getLogger(LOGGER_NAME).debug(String.format("Datablock read completed in %d ms",
              System.currentTimeMillis() - startTime));
    }
  }

  /**
   * This controls the actual writing of block rows

   * @param conn An opened and working connection to the DB
   * @param query Parameterized query for the insert
   * @param isUpdate If true, an update is performed according to the query constructed
   * @param blockTS Provides a consistent timestamp for the entire block
   *@param rowStart The 0 based row index to start checking and writing rows from
   * @return
   * @throws Exception 
   */
  protected int writeBlock(
          SRConnection conn,
          String query, boolean allRows, boolean isUpdate,
          Timestamp blockTS, int rowStart) throws Exception {
    PreparedStatement stmt = conn.prepareStatement(query);
    boolean noRowWarning = false;
    int writeCount = 0;
    try {
      //We often use block # in our processing
      int curBlockId = storeBlockID ? getCurrentBlockID(conn) : 0;
      conn.setAutoCommit(false);
      //For each row write it out
      //Only write if required
      for (int rowId = rowStart; rowId < rows.size(); rowId++) {
        if (allRows || rows.get(rowId).isWriteRequired()) {
          // Insert mode uses 0, so rows are never skipped for a missing index.
          final Long rowNdx = (isUpdate) ? getRowIndex(rowId) : 0;
          //If our insert ndx is -1  we set a warning flag, log a message and ignore the row
          if (rowNdx < 0) {
            noRowWarning = true;
          } else {
            Object[] vals = rows.get(rowId).getCommittedValues();
            int p = 0;
            // Parameters must follow the column order of buildInsertQuery/buildUpdateQuery:
            // values, quality, row id, block id, timestamp, then the index for updates. After the
            // loop, p is the next free parameter.
            for (; vals != null && p < vals.length; ++p) {
              //If our datatype is a date, use a timestamp, normally the type is what we want
              if (columns.get(p).getDataType() == DataType.DateTime) {
                stmt.setTimestamp(p + 1, //Begin parameter counting at 1
                        TypeUtilities.coerce(vals[p], Timestamp.class));
              } else {
                stmt.setObject(p + 1, //Begin parameter counting at 1
                        TypeUtilities.coerceNullSafe(vals[p], columns.get(p).getDataType().getJavaType()),
                        DBUtilities.getJdbcType(columns.get(p).getDataType()));
              }

            } //End value for

            if (storeQuality) {
              stmt.setInt(p + 1, rows.get(rowId).getQuality());
              p++;
            }
            if (storeRowID) {
              stmt.setInt(p + 1, rowId);
              p++;
            }
            if (storeBlockID) {
              stmt.setInt(p + 1, curBlockId + 1);
              p++;
            }
            if (storeTimestamp) {
              stmt.setTimestamp(p + 1, blockTS);
              p++;
            }
            if (isUpdate) {
              // Binds the WHERE index placeholder, which buildUpdateQuery always puts last.
              stmt.setLong(p + 1, rowNdx); //Last one is always the ndx if applicable
              p++;
            }

            if (this.useJdbcBatching) {
              stmt.addBatch();
            } else {
              stmt.execute();
            }
            // With batching, the flag is reset before executeBatch runs in the finally block.
            rows.get(rowId).resetWriteRequired();
            ++writeCount;

          }
        }
      }//End writes
    } finally {
      try {
        if(this.useJdbcBatching){
          // Runs even when the loop throws, so rows already executed or batched are committed
          // before the exception propagates.
          stmt.executeBatch();
        }
        conn.commit();
      } finally {
        DBUtilities.close(null, stmt);
      }
    }
    if (noRowWarning) {
      owner.getLogger().warn("Block group did not find the expected rows. Some data may not have been stored as " +
              "expected.");
    }

    return writeCount;
  }

  /**
   * Returns the current block id based on the connection
   *
   * @param conn The open connection
   * @return 0 if the db returns null or a non-numeric value, otherwise the numeric value the db returns
   */
  protected int getCurrentBlockID(final SRConnection conn) throws Exception {
      Object val = conn.runScalarQuery(getBlockIDQuery());
    int ret = 0;
    //If the DB doesn't return a numeric, return 0 so the first block is 1
    try {
      if (val != null) {
        // A null or non-numeric result gives 0, so the first block stored gets id 1.
        ret = TypeUtilities.coerce(val, Integer.class);
      }
    } catch (ClassCastException cce) {
      //Database doesn't have blockid or it is bad
    }
    return ret;
  }

  /**
   * With storeQuality, for example: UPDATE t SET "a"=?,"b"=?,"quality"=? WHERE "idx"=?. The index
   * placeholder is always last.
   */
  protected String buildUpdateQuery() {
    StringBuilder col = new StringBuilder();
    boolean hasVals = false;
    String qc = getColQuoteChar();
    col.append("UPDATE ")
            .append(CommonGroupProperties.TABLE_NAME.getValueFrom(getOwner().getSettings()));
    col.append(" SET ");
    for (int i = 0; columns != null && i < columns.size(); i++) {
      if (i > 0) {
        col.append(",");
      }
      col.append(qc).append(columns.get(i).getName()).append(qc).append("=?");
      hasVals = true;
    } //End For
    //Additional fields
    //We add these columns only when requested by the user
    if (storeQuality) {
      if(hasVals)col.append(",");
      col.append(qc).append(getOwner().getColumnName(WellKnownColumn.QUALITY_CODE)).append(qc).append("=?");
      hasVals = true;
    }
    if (storeRowID) {
      if (hasVals) {
        col.append(",");
      }
      col.append(qc).append(getOwner().getColumnName(WellKnownColumn.ROWID)).append(qc).append("=?");
      hasVals = true;
    }
    if (storeBlockID) {
      if (hasVals) {
        col.append(",");
      }
      col.append(qc).append(getOwner().getColumnName(WellKnownColumn.BLOCKID)).append(qc).append("=?");
      hasVals = true;
    }
    if (storeTimestamp) {
      if(hasVals)col.append(",");
      col.append(qc).append(getOwner().getColumnName(WellKnownColumn.TIMESTAMP)).append(qc).append("=?");
      hasVals = true;
    }
    col.append(" WHERE ").append(qc).append(getOwner().getColumnName(WellKnownColumn.INDEX)).append(qc);
    col.append("=?");

    return col.toString();

  }

  /**
   * Example with two columns and no extra fields: INSERT INTO t("a","b") VALUES(?,?).
   */
  protected String buildInsertQuery() {
    StringBuilder col = new StringBuilder();
    StringBuilder par = new StringBuilder(); //Placeholder
    boolean hasVals = false;
    String qc = getColQuoteChar();
    for (int i = 0; columns != null && i < columns.size(); i++) {
      if (i > 0) {
        col.append(",");
        par.append(",");
      }
      col.append(qc).append(columns.get(i).getName()).append(qc);
      par.append("?"); //Simple placeholder
      hasVals = true;
    } //End For
    //Additional fields
    //We add these columns only when requested by the user
    if (storeQuality) {
      if(hasVals){
        col.append(",");
        par.append(",");
      }
      col.append(qc).append(getOwner().getColumnName(WellKnownColumn.QUALITY_CODE)).append(qc);
      par.append("?");
      hasVals = true;
    }
    if (storeRowID) {
      if(hasVals){
        col.append(",");
        par.append(",");
      }
      col.append(qc).append(getOwner().getColumnName(WellKnownColumn.ROWID)).append(qc);
      par.append("?");
      hasVals = true;
    }
    if (storeBlockID) {
      if(hasVals){
        col.append(",");
        par.append(",");
      }
      col.append(qc).append(getOwner().getColumnName(WellKnownColumn.BLOCKID)).append(qc);
      par.append("?");
    }
    if (storeTimestamp) {
      if(hasVals){
        col.append(",");
        par.append(",");
      }
      col.append(qc).append(getOwner().getColumnName(WellKnownColumn.TIMESTAMP)).append(qc);
      par.append("?");
    }

    return String.format("INSERT INTO %s(%s) VALUES(%s)",
            CommonGroupProperties.TABLE_NAME.getValueFrom(getOwner().getSettings()),
            col.toString(),
            par.toString()
    );

  }

  protected String buildReadQuery() {
    StringBuilder col = new StringBuilder();
    boolean hasVals = false;
    String qc = getColQuoteChar();
    String ndxCol = getOwner().getColumnName(WellKnownColumn.INDEX);

    col.append("SELECT ");
    for (int i = 0; columns != null && i < columns.size(); i++) {
      if (i > 0) {
        col.append(",");
      }
      col.append(qc).append(columns.get(i).getName()).append(qc);
      hasVals = true;
    } //End For

    col.append(" FROM ")
            .append(CommonGroupProperties.TABLE_NAME.getValueFrom(getOwner().getSettings()));
    if (whereClause != null) {
      if (whereClause.isDynamic()) { //Dynamic clauses are filled in when the query is read
        // Left as %s and filled in by getReadQuery on each read, so a literal % elsewhere in this
        // query would break formatting.
        col.append(" %s");
      } else {
        col.append(" ")
                .append(whereClause.toString());
      }
    } else if (recSelMode == RecordSelectionMode.FIRST || recSelMode == RecordSelectionMode.LAST) {
      //Add the additional clause properly quoted
      col.append(" WHERE ").append(qc).append(ndxCol).append(qc)
      .append(">=%d")
      .append(" AND ")
      .append(qc).append(ndxCol).append(qc)
      .append("<=%d");
    }
    //Always output the order by clause so that data comes in the proper order
    col.append(" ORDER BY ").append(qc).append(ndxCol).append(qc).append(" ASC");

    // Returns null when there are no columns to read.
    return hasVals ? col.toString() : null;
  }

}

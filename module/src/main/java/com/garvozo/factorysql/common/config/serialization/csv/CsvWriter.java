package com.garvozo.factorysql.common.config.serialization.csv;

import com.garvozo.ignition.common.metaproperties.MetaProperty;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

/**
 * Simple CSV writer.
 */
public class CsvWriter {
	
	private Writer output;
	/**
	 * Set by endLine. The next writeString clears it and writes without a leading comma; while
	 * false, every value is preceded by a comma.
	 */
	boolean newLine = true;
	
	public CsvWriter(Writer outWriter) {
		output = outWriter;
	}
	
	public void close() {
		IOUtils.closeQuietly(output);
	}
	
	public void writeProperty(MetaProperty value) throws IOException {
        Object toWrite = value.getValue();

        // Non-string values are written unquoted via toString. Strings and null are quoted and
        // escaped.
        if (toWrite != null && !(toWrite instanceof String)) {
            writeString(toWrite.toString());
        }
        else {
            writeString(escapeString((String) toWrite));
        }
    }
	
	/**
	 * Writes value as a comma-delimited string. Appends the comma if the writer is not
	 * in a new line state.
	 * 
	 * @param value
	 */
	public void writeString(String value) throws IOException {
		if (!newLine) {
			output.write(",");
		}
		else {
			newLine = false;
		}
		
		output.write(value);
	}
	
	/**
	 * Writes id as a delimited identifier ('#ID#').
	 * 
	 * @param id
	 * @throws IOException
	 */
	public void writeId(String id) throws IOException {
		writeString(String.format("#%s#", id));
	}
	
	/**
	 * Writes value as a comment value ('##value##'), without ending the line.
	 * 
	 * @param value
	 */
	public void writeComment(String value) throws IOException {
		writeString(String.format("##%s##", value));
	}
	
	/**
	 * End the line.
	 */
	public void endLine() throws IOException {
		// Always "\n", whatever the platform.
		output.write("\n");
		newLine = true;
	}

	/**
	 * Prepares a string for writing to a CSV stream.
	 */
	protected String escapeString(String value) {
		// Embedded quotes are doubled and the result is quoted, so ab"c becomes "ab""c". Null
		// becomes "".
		return String.format("\"%s\"", (value == null)? "" : value.replaceAll("\\\"", "\"\""));
	}	
}

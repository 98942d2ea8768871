/*
 * Writes a fixed numeric value to one tag through the group evaluation context. If the returned
 * quality is not good, it throws WriteFailureException carrying that quality.
 */
package com.garvozo.factorysql.model;

import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.gateway.sqltags.model.WriteFailureException;

public class Handshake {
	private TagPath path;
	private Double writeValue;
	
	public Handshake(TagPath p, Double wv) {
		path = p;
		writeValue = wv;
	}
	
	
	public void write(GroupEvaluationContext ctx) {
		QualityCode qc = ctx.writeItemValue(path, writeValue);
		if (!qc.isGood()) throw new WriteFailureException(qc);
	}
}

/*
 * Mirrors another tag into a group item. The owning group subscribes the item to the source tag,
 * tagChanged stores each new value, and evaluation reads the stored value under the same lock. The
 * item appears under its own path in the group root, named by an alias or derived from the source
 * path. Writes go to the source tag, either queued through the evaluation context or sent at once
 * through the tag manager with the system security context.
 */
package com.garvozo.factorysql.evaluation.items;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.config.properties.WellKnownTagProps;
import com.garvozo.ignition.common.tags.model.SecurityContext;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.model.event.TagChangeEvent;
import com.garvozo.ignition.common.tags.model.event.TagChangeListener;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.gateway.tags.actors.factories.scaling.ValueScaler;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class TagReferenceEvaluationItem extends AbstractExecutableEvaluationItem implements TagChangeListener {
	TagPath source;
	TagPath thisPath;

	/**
	 * UNKNOWN until the first change event arrives.
	 */
	QualifiedValue lastValue = QualifiedValue.UNKNOWN.derive();
	
	public TagReferenceEvaluationItem(Group owner, String alias, TagPath source, boolean allowNulls, DataType targetType) {
		// The name is passed as null because init sets it from the alias or the source path.
		super(owner, null, allowNulls, targetType, ValueScaler.noScale());
		init(alias,source);
	}




	private void init(String alias, TagPath source) {
		// A blank alias means the name is derived from the source path instead.
		if(!StringUtils.isBlank(alias)) {
			name = alias;
			thisPath = TagPathParser.parseSafe(ModuleMeta.GROUP_ROOT.getSource(),alias);
		} else {
			name = source.toStringPartial();
			// Example: partial path P with a property named Quality gives the name P_Quality; with
			// no property or the Value property the name is just P.
			if(source.getProperty()!=null && !WellKnownTagProps.Value.equals(source.getProperty())) {
				name = name + "_" + source.getProperty().getName();
			}

			thisPath = TagPathParser.parseSafe(ModuleMeta.GROUP_ROOT.getSource(),name);
		}
		this.source = source;
	}
	@Override
	public void initialize(boolean preTrig) {
		// Registers this item as the listener for the source tag's changes.
		getOwner().subscribeTag(source,this);
	}

	@Override
	public void unInitialize() {
		
	}


	@Override
	public QualifiedValue evaluateValue() {
		QualifiedValue lastValue;
		synchronized (this) {
			lastValue = this.lastValue;		
		}
		return lastValue;
	}
	
	@Override
	public TagPath getItemTagPath() {
		return thisPath;
	}

	@Override
	public QualifiedValue getSourceValue() {
		synchronized (this) {
			return lastValue;
		}
	}

	@Override
	protected void write(GroupEvaluationContext context, Object value) {
		// Queued on the context and written to the source tag, not to this item's own path.
		context.queueTagWrite(source,value);
	}

	@Override
	public QualityCode writeImmediate(Object value) {
		try {
			// Waits for the asynchronous write and returns the first result; any failure,
			// including an interrupted wait, becomes Bad_Failure with the exception message.
			return (QualityCode) ((List) getOwner().getGatewayContext().getTagManager().writeAsync(Collections.singletonList(source), Collections.singletonList(value), SecurityContext.systemContext()).get()).get(0);
		} catch(Exception e) {
			return QualityCode.Bad_Failure.derive(e.getMessage());
		}
	}


	@Override
	public void tagChanged(TagChangeEvent e) {
		synchronized (this) {
			QualifiedValue v = e.getValue();
			// A null event value is stored as STALE, so readers never receive null.
			lastValue = Objects.requireNonNullElse(v, QualifiedValue.STALE.derive());
		}

	}


	@Override
	public SecurityContext getSecurityContext() {
		// This listener reports the system security context to callers that ask for it.
		return SecurityContext.systemContext();
	}
	
	@Override
	public boolean isWritable() {
		return true;
	}
}

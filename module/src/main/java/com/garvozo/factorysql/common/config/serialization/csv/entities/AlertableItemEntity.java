package com.garvozo.factorysql.common.config.serialization.csv.entities;

import com.garvozo.factorysql.common.config.serialization.ConversionMetaProperties;
import com.garvozo.factorysql.common.config.serialization.elements.PropertyElement;
import com.garvozo.ignition.common.xmlserialization.simple.Element;

public abstract class AlertableItemEntity extends AbstractItemEntity
{
    public AlertableItemEntity(String id)
    {
        super(id);
    }
    
    @Override
    public Element readObject(int version, String[] tokens, int start) throws Exception
    {
        Element ret = super.readObject(version, tokens, start);
        
        // Any tokens after the item's own columns describe alert states.
        int pos = start + getColumns().size();
        PropertyElement alertStates = new PropertyElement(ConversionMetaProperties.ALERT_STATES.getName());
        
        boolean hasState = false;
        
        // Each pass consumes one state's columns of the file's version: 11 in version 7, 10 in
        // version 6, which has no any-change column.
        while(tokens.length > pos)
        {
            AlertStateEntity ase = new AlertStateEntity();
            Element alertElem = ase.readObject(version, tokens, pos);
            alertStates.addChild(alertElem);
            
            pos += ase.getColumns().stream().filter(c -> c.getVersion() <= version).count();
            hasState = true;
        }
        
        // An item with no trailing tokens gets no alert-states element.
        if(hasState)
        {
            ret.addChild(alertStates);
        }
        
        return ret;
        
    }
}

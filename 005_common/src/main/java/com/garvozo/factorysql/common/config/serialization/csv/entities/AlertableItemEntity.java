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
        
        // Each pass consumes one state's columns. With 11 state columns and the first state at 20,
        // a 42-token row yields states at 20 and 31.
        while(tokens.length > pos)
        {
            AlertStateEntity ase = new AlertStateEntity();
            Element alertElem = ase.readObject(version, tokens, pos);
            alertStates.addChild(alertElem);
            
            pos += ase.getColumns().size();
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

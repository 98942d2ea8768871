/*
 * Turns a CSV group row into a group element and gathers its item rows into a single
 * configured-items property element. Item entities passed to addChild go into that array, which is
 * created on the first item. Any other entity goes to the inherited handling.
 */
package com.garvozo.factorysql.common.config.serialization.csv.entities;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.serialization.csv.CsvContextEntity;
import com.garvozo.factorysql.common.config.serialization.csv.CsvEntity;
import com.garvozo.factorysql.common.config.serialization.elements.PropertyElement;
import com.garvozo.ignition.common.xmlserialization.simple.Element;

public abstract class AbstractGroupEntity extends CsvContextEntity
{
	PropertyElement itemArray;
	
	boolean added = false;
    protected AbstractGroupEntity(String id)
    {
        super(id);
    }
    
    @Override
    public Element getElement()
    {
    	Element ret = super.getElement();
    	
    	// The array is attached on the first getElement call after an item was added. The flag
    	// keeps later calls from attaching it a second time.
    	if(itemArray != null && !added)
    	{
    		try {
				ret.addChild(itemArray);
			} catch (Exception e) {
				// If attaching fails, the trace is only printed and the flag is still set on the
				// next line, so later calls do not try again.
				e.printStackTrace();
			}
    		
    		added = true;
    	}
    	
    	return ret;
    }

    @Override
    public void addChild(CsvEntity entity) throws Exception
    {
        if (entity instanceof AbstractItemEntity)
        {
        	if(itemArray == null)
        	{
        		itemArray = new PropertyElement(CommonGroupProperties.CONFIGURED_ITEMS.getName());
        	}
        	
        	itemArray.addChild(entity.getElement());
        }
        else
        {
            super.addChild(entity);
        }
    }
}

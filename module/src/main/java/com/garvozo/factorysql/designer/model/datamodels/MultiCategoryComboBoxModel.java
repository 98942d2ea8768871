package com.garvozo.factorysql.designer.model.datamodels;

import com.garvozo.factorysql.designer.model.CategorizedValue;
import com.garvozo.ignition.client.icons.InteractiveIcon;
import com.garvozo.ignition.common.TypeUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * (Relatively generic) Provides a way to have different types of items listed in a single combo box. The items are divided 
 * into categories. Each category has its own data model. The list combines these models. 
 * Every category must have a title element. Categories might be selectable themselves. If the user selects a category,
 * then a CategorizedValue will be given to getSelectedItem that only has its category set. If it is a constant category,
 * then the current value will also be set.
 */
public class MultiCategoryComboBoxModel<T> extends AbstractListModel
		implements ComboBoxModel, ListDataListener {

	private Renderer renderer = new Renderer();
	List<Category> categories;
	ConstantCategory constCategory = null;
	/**
	 * Total row count: one title row per category plus that category's model elements. It is
	 * recomputed by refreshStats.
	 */
	int sumSize = 0;
	
	CategorizedValue<T> selItem;
	
	T defaultType;
	
	public MultiCategoryComboBoxModel(T defaultType) {
		this.categories = new ArrayList<Category>();
		this.defaultType = defaultType;
	}
	
	public ListCellRenderer getRenderer() {
		return renderer;
	}
	
	@Override
	public CategorizedValue<T> getSelectedItem() {
		return selItem;
	}
	/** 
	 * Will convert passed object into a CategorizedValue if possible
	 * @param item
	 * @return CategorizedValue that describes the passed item. NULL if conversion 
	 * is not possible.
	 */
	@SuppressWarnings("unchecked")
	protected CategorizedValue<T> toCategorizedValue(Object item) {
		CategorizedValue<T> ret = null;
		if (item != null) {
			if (item instanceof CategorizedValue) ret = (CategorizedValue<T>) item;
			else if (Category.class.isAssignableFrom(item.getClass())) {
				Category cat = (Category) item;
				if (cat.isSelectable)
					ret = cat instanceof ConstantCategory?new CategorizedValue<T>(cat.type, ((ConstantCategory) cat).getCurrentValue())
							:new CategorizedValue<T>(cat.type);
			} else {
				//simple value item. Check the categories if the item is known
				T existing = getTypeOfItem(item);
				ret = new CategorizedValue<T>(existing, item);
			}
		}
		return ret;
	}
	
	@Override
	public void setSelectedItem(Object anItem) {
		CategorizedValue<T> cv = toCategorizedValue(anItem);
		if (cv != null) {
			selItem = cv;
			//values of the default type belong to the constant category, so update its current value
			if (cv.getCategory() == defaultType && constCategory != null)
				constCategory.setCurrentValue(cv.getValue());
			// Only row 0 is reported as changed.
			fireContentsChanged(this, 0, 0);
		} else {
			System.out.println("not found");
		}
	}

	
	public void addCategory(Icon icon, String title, T type, boolean selectable, ComboBoxModel model) {
		addCategory(icon, title, type, selectable, model, null, null);
	}
	
	public void addCategory(Icon icon, String title, T type, boolean selectable, ComboBoxModel model, Color foreground, Color background) {
		// Start indexes depend on all earlier categories, so they are recomputed after every add.
		categories.add(new Category(icon, title, type, selectable, model, foreground, background));
		if (model != null) model.addListDataListener(this);
		refreshStats();
	}
		
	/** This type of category is a place holder for any type of value for which no combo box model exists.
	 * The title of the category is formatted by String.format(titlePattern, currentValue)
	 * and always shown as the first item of the category (i.e. it is an element of the list model
	 * with startIndex) 
	 */
	public void enableCurrentValueCategory(Icon icon, String titlePattern, T type, Color foreground, Color background) {
		// This category has no model, so it contributes only its title row. It is appended after
		// the categories added so far.
		constCategory = new ConstantCategory(icon, titlePattern, type, true, foreground, background);
		categories.add(constCategory);
		refreshStats();
	}
	
	@Override
	public Object getElementAt(int index) {
		Object ret = null;
		Category source = null;
		// Picks the category just before the first one that starts after index. If no category
		// starts after index, the last category owns the row.
		for (int i = 0; i < categories.size(); i++)
			if (index < categories.get(i).startIndex) {
				source = categories.get(i-1);
				break;
			}
		if (source == null) source = categories.get(categories.size()-1);
		// E.g. with categories of sizes 2 and 3 (start indexes 0 and 3), index 4 is element 0 of
		// the second model.
		ret = source.get(index);
		if (ret == null) return ret;
		// Title rows return the Category itself. Other rows are wrapped with the category's type
		// and the element's string form.
		return Category.class.isAssignableFrom(ret.getClass()) ? ret : new CategorizedValue<T>(source.type, ret.toString());
	}

	/**
	 * 
	 * @param item
	 * @return the category type of the passed item. If an unknown Object is passed, then the default type will be returned
	 */
	public T getTypeOfItem(Object item) {
		// Matching is case-insensitive and the first category containing the item wins; categories
		// without a model are skipped.
		for (Category c:categories) 
			if (c.model != null)
				for (int i = 0; i < c.model.getSize(); i++)
					if (TypeUtilities.equalsIgnoreCase(c.model.getElementAt(i), item)) return c.type;
		return defaultType;
	}
	
	
	@Override
	public int getSize() {
		return sumSize;
	}
	
	protected void refreshStats() {
		int cnt = 0; 
		// E.g. sizes 2, 0 and 3 give start indexes 0, 3 and 4, and sumSize 8.
		for (int i = 0; i < categories.size(); i++) {
			categories.get(i).startIndex = cnt;
			cnt += 1+categories.get(i).size();
		}
		sumSize = cnt;
	}
	
	
	protected class Category {
		public int startIndex;
		public Icon icon;
		protected String title;
		public T type;
		public ComboBoxModel model;
		public boolean isSelectable = false;
		public Color foreground;
		public Color background;
		
		public Category(Icon icon, String title, T type, boolean selectable, 
				ComboBoxModel model, Color foreground, Color background) {
			this.icon = icon;
			this.title = title;
			this.model = model;
			this.type = type;
			this.isSelectable = selectable;
			this.foreground = foreground;
			this.background = background;
		}
		
		public int size() {
			return model == null?0:model.getSize();
		}
		
		public Object get(int index) {
			// Row startIndex is the title; model element i sits at row startIndex+1+i.
			if (index == startIndex) return this;
			return model == null?null:model.getElementAt(index - (startIndex+1));
		}

		@Override
		public String toString() {
			return title;
		}
	}
	
	protected class ConstantCategory extends Category {
		protected Object currentValue; 
		
		public ConstantCategory(Icon icon, String titlePattern, T type, boolean selectable, Color foreground, Color background) {
			super(icon, titlePattern, type, selectable, null, foreground, background);
		}
		
		public Object getCurrentValue() {
			return currentValue;
		}
		
		public void setCurrentValue(Object value) {
			currentValue = value;
		}

		@Override
		public String toString() {
			// The title works as a format pattern, and a null current value formats as empty, e.g.
			// "Value: %s" with 5 gives "Value: 5".
			return String.format(title, currentValue == null?"":currentValue);
		}
	}
		
	/**
	 * Returns the combined-list row of the source model's first element, or 0 if no category owns
	 * that model.
	 */
	protected int findOffset(Object source) {
		int base = 0;
		for (Category c:categories)
			if (c.model != null && c.model == source) {
				base = c.startIndex+1;
				break;
			}
		return base;
	}
	
	@Override
	public void contentsChanged(ListDataEvent e) {
		int base = findOffset(e.getSource());
		refreshStats();
		// Forwards the child's event with its indexes shifted from child positions to
		// combined-list positions.
		fireContentsChanged(this, e.getIndex0()+base, e.getIndex1()+base);
	}

	@Override
	public void intervalAdded(ListDataEvent e) {
		int base = findOffset(e.getSource());
		refreshStats();
		fireIntervalAdded(this, e.getIndex0()+base, e.getIndex1()+base);
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		int base = findOffset(e.getSource());
		refreshStats();
		fireIntervalRemoved(this, e.getIndex0()+base, e.getIndex1()+base);
	}
	
	protected class Renderer extends DefaultListCellRenderer {
		
		 protected transient Icon spacer;
		 
		 public Renderer() {
			 
			 // A blank 16x16 icon so value rows line up with title rows that carry icons.
			 spacer = new Icon() {
				 public void paintIcon(Component c, Graphics g, int x, int y) {}
	             public int getIconWidth() { return 16; }
	             public int getIconHeight() { return 16; }
			 };
		 }
		    
			@Override
			public Component getListCellRendererComponent(JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				JLabel s = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null && Category.class.isAssignableFrom(value.getClass())) {
					Category cat = (Category) value;
					// An InteractiveIcon shows its focused variant while the cell has focus.
					if (cat.icon instanceof InteractiveIcon && cellHasFocus)
						s.setIcon(((InteractiveIcon) cat.icon).getFocused());
					else 
						s.setIcon(cat.icon);
					if (cat.foreground != null) s.setForeground(cat.foreground);
					if (cat.background != null) s.setBackground(cat.background);
				} else {
					s.setIcon(spacer);
					s.setText(s.getText());
				}
				
				return s;
			}
		}

}

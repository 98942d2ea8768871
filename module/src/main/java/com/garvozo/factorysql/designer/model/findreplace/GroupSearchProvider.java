/*
 * Plugs transaction groups into the designer's find/replace. The categories come from
 * GroupSearchCategories, and the scope is either all groups or the selected groups, picked through
 * a radio popup. retrieveSearchableObjects builds one iterator per chosen category, and
 * GroupIterator then walks the groups in the outer loop and the category iterators in the inner
 * loop. Each group's config object is handed to every iterator before any of them is read. Results
 * are wrapped so that locating a hit selects its group, and progress counts the groups visited.
 */
package com.garvozo.factorysql.designer.model.findreplace;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.designer.FSQLDesignerModuleHook;
import com.garvozo.factorysql.designer.model.findreplace.iterators.ConfigObjectSearchIterator;
import com.garvozo.ignition.client.util.gui.Listen;
import com.garvozo.ignition.client.util.gui.PopupWrapper;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.gui.progress.TaskProgressListener;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.designer.findreplace.AbstractSearchProvider;
import com.garvozo.ignition.designer.findreplace.SearchObject;
import com.garvozo.ignition.designer.findreplace.SearchProvider;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.LogManager;

public class GroupSearchProvider extends AbstractSearchProvider {
    public static final String ID = "com.garvozo.sqlbridge.groups";

    protected FSQLDesignerModuleHook moduleHook;

    public GroupSearchProvider(FSQLDesignerModuleHook modHook) {
        this.moduleHook = modHook;
    }

    @Override
    public List<Object> getCategories() {
        List<Object> ret = new ArrayList<>();
        ret.addAll(Arrays.asList(GroupSearchCategories.values()));
        return ret;
    }

    @Override
    public String getName() {
        return BundleUtil.i18n("fsql.Module.Name");
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getSelectableObjectBaseKey() {
        return null;
    }

    @Override
    public boolean hasSelectableObjects() {
        return true;
    }

    public static enum WhichGroups {All, Selected};

    /**
     * A null or empty selection means All; otherwise only the first element is read, and it must
     * be a WhichGroups.
     */
    private static WhichGroups which(List<Object> selection) {
        final WhichGroups which;
        if (selection == null || selection.isEmpty()) {
            which = WhichGroups.All;
        } else {
            which = (WhichGroups) selection.get(0);
        }
        return which;
    }

    @Override
    public String selectedObjectsToString(List<Object> objects) {
        WhichGroups which = which(objects);
        // The group count is fetched from the module hook on each call, so the label shows the
        // bundle text for the scope followed by a count such as " (3)".
        return BundleUtil.get().getString("fsql.Search.WhichRadio." + which)  + " ("+getGroupIds(which).size()+")";
    }

    private final PopupWrapper popup = new PopupWrapper();
    public void selectObjects(final SelectedObjectsHandler handler) {
        // A new SelectionPanel is built and shown at the handler's selection component only when
        // hidePopup returns false; otherwise the call just hides the popup.
        if (!popup.hidePopup()) {
            SelectionPanel contents = new SelectionPanel(handler);
            popup.showPopup(handler.getSelectionComponent(), contents);
        }
    }

    /**
     * Create an iterator that will look through the selected categories and selected objects, reporting to the
     * given progress listener.
     *
     * @param categories - the categories to search for
     * @param searchObjects - the objects (in this case All vs Selected groups)
     * @return an iterator over the searchable objects of the chosen groups and categories, or null if there are no
     * categories.
     */
    @Override
    public Iterator<SearchObject> retrieveSearchableObjects(Collection<Object> categories,
                                                            List<Object> searchObjects,
                                                            TaskProgressListener progress) {
        // No categories gives null rather than an empty iterator.
        if (categories.isEmpty())
            return null;

        List<ResourceId> groupIds = getGroupIds(which(searchObjects));

        final List<ConfigObjectSearchIterator> iterators = new ArrayList<>();
        // If one category's iterator fails to build, the loop stops there. The error is logged,
        // and the search still runs with the iterators built before the failure.
        try {
            for (Object e : categories) {
                iterators.add((((GroupSearchCategories) e).createIterator()));
            }
        } catch (Exception e) {
            LogManager.getLogger("sqlbridge.TransactionGroups.Model.SearchProvider")
                    .error("Error executing search command in groups.", e);
        }

        return new GroupIterator(groupIds, iterators, progress);
    }

    protected List<ResourceId> getGroupIds(WhichGroups which) {
        return which == WhichGroups.All ? moduleHook.getAllGroupResourceIds() : moduleHook.getSelectedGroupResourceIds();
    }

    protected class GroupIterator implements Iterator<SearchObject> {
        private final List<ResourceId> groupIds;
        private final List<ConfigObjectSearchIterator> iterators;
        private final TaskProgressListener progress;

        /**
         * groupPos is the index of the next group to load, and iterPos is the index of the next
         * category iterator to use for the group that is already loaded.
         */
        int groupPos = 0, iterPos = 0;
        Iterator<SearchObject> currentItr;

        public GroupIterator(List<ResourceId> groupIds,
                             List<ConfigObjectSearchIterator> iterators,
                             TaskProgressListener progress) {
            this.groupIds = groupIds;
            this.iterators = iterators;
            this.progress = progress;
            progress.setProgressMax(groupIds.size());
        }

        @Override
        public boolean hasNext() {
            // Stays true while any group or category iterator is left, even if none of them will
            // yield a hit, so next can return null. A cancelled progress listener ends the
            // iteration at once.
            return !progress.isCanceled() && groupIds != null && groupIds.size() > 0 && iterators != null &&
                    ((currentItr != null && currentItr.hasNext()) ||
                            groupPos < groupIds.size() || iterPos < iterators.size());
        }

        protected boolean currentHasNext() {
            return currentItr != null && currentItr.hasNext();
        }

        @Override
        public SearchObject next() {
            // Moves on while the current iterator is empty. After the last category of a group, or
            // on the first call, it loads the next group and resets iterPos. Example with 2 groups
            // and 2 categories: the first call loads group 0 and reads iterator 0, then iterator
            // 1, then loads group 1 and starts again at iterator 0.
            while(hasNext() && !currentHasNext()) {
                if (currentItr == null || iterPos == iterators.size()) {
                    ResourceId currentId = groupIds.get(groupPos++);
                    // Progress is set to the number of groups loaded so far, against the maximum
                    // set in the constructor.
                    progress.setProgress(groupPos);
                    ConfigObject next = moduleHook.getConfigObjectForResourceId(currentId);
                    for (ConfigObjectSearchIterator itr : iterators) {
                        itr.setCurrentConfigObject(next, currentId.getFolderPath());
                    }
                    iterPos = 0;
                }
                currentItr = iterators.get(iterPos++);
            }

            // groupPos was incremented when the group was loaded, so groupPos-1 is the group the
            // current hit belongs to.
            return currentHasNext() ?
                    new GroupLocationWrapper(currentItr.next(), groupIds.get(groupPos-1)) :
                    null;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Passes display and text edits through to the inner search object, but locate selects the
     * owning group through the module hook instead of delegating.
     */
    protected class GroupLocationWrapper implements SearchObject {
        private final SearchObject wrapper;
        private final ResourceId id;

        public GroupLocationWrapper(SearchObject internal, ResourceId id) {
            this.wrapper = internal;
            this.id = id;
        }

        @Override
        public Icon getIcon() {
            return wrapper.getIcon();
        }

        @Override
        public String getOwnerName() {
            return wrapper.getOwnerName();
        }

        @Override
        public String getName() {
            return wrapper.getName();
        }

        @Override
        public String getText() {
            return wrapper.getText();
        }

        @Override
        public void setText(String value) {
            wrapper.setText(value);
        }

        @Override
        public void locate() {
            moduleHook.selectGroup(id);
        }
    }

    private class SelectionPanel extends JPanel {
        SelectedObjectsHandler handler;

        SelectionPanel(SelectedObjectsHandler handler) {
            super(new MigLayout("ins 2, gap 2px"));

            this.handler = handler;

            setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            // Preselects the radio matching the previous scope, and falls back to All when there
            // was none.
            WhichGroups current = which(handler.getPreviousSelection());

            JRadioButton all = new SelectionRadio(WhichGroups.All, current);
            JRadioButton selected = new SelectionRadio(WhichGroups.Selected, current);

            ButtonGroup bg = new ButtonGroup();
            bg.add(all);
            bg.add(selected);

            add(all, "wrap");
            add(selected);
        }

        private class SelectionRadio extends JRadioButton {
            WhichGroups whichGroups;

            public SelectionRadio(WhichGroups which, WhichGroups current) {
                super(BundleUtil.get().getString("fsql.Search.WhichRadio." + which), which == current);

                whichGroups = which;

                Listen.toStateChange(this, b -> choose());

                // Calls choose when a click leaves this radio selected, so clicking the option
                // that is already current still commits it and closes the popup.
                addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (isSelected()) {
                            choose();
                        }
                    }
                });
            }

            public void choose() {
                // A one-element list matches what which() reads back, since it looks only at the
                // first element.
                List<Object> selection = new ArrayList<>(1);
                selection.add(whichGroups);
                handler.setSelectedObjects(selection);
                popup.hidePopup();
            }
        }
    }
}

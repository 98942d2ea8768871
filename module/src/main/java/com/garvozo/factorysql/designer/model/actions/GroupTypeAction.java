/*
 * Base for actions keyed by a group type string. Both the bundle key and the icon name are derived
 * from the type key and an optional action suffix.
 */
package com.garvozo.factorysql.designer.model.actions;

import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.ignition.client.util.action.BaseAction;

import javax.swing.Icon;

public abstract class GroupTypeAction extends BaseAction {
    private static final long serialVersionUID = 1L;
    public static String ACTION_ADD = "add";
    String typeKey;

    /**
     * For type key "t" and action "add", the icon name is "t_add" at size "16" and the bundle key
     * is "fsql.groups.t.add". With a null action they are "t" and "fsql.groups.t".
     */
    public GroupTypeAction(String typeKey, String action) {
        this(typeKey, action, GroupIconUtil.getIcon(typeKey + (action == null ? "" : "_" + action), "16"));
    }

    public GroupTypeAction(String typeKey, String action, Icon icon) {
        super("fsql.groups." + typeKey + (action == null ? "" : "." + action), icon);
        this.typeKey = typeKey;
    }

    public String getTypeKey() {
        return typeKey;
    }
}

/*
 * Defines the message passed on the action bus: an ActionName, a free-form origin string and a map
 * of ActionParam keys to values of any type. ActionName ties each action to the name used in the
 * config files and in tracking, and fromConfigName maps a config name back to its constant.
 * Parameters are added and read through the params map; a null value deletes a key, and
 * FORCE_NOTIFY is a Boolean parameter that the bus reads to reach observers even while they are
 * disabled.
 */
package com.sollario.reader_sdk.component.action;

import java.util.HashMap;

/**
 * A message on the action bus: what happened (name), who sent it (origin) and its parameters.
 */
public class Action {

    /** Where an action is meant to be shown. */
    public enum ActionTarget {
        /**
         * Only the three targets listed here exist; code switching on this enum must handle each.
         */
        MEDIA_VIEW,
        PAGE_BROWSER,
        READER_ACTIVITY_DRAWER
    }

    /**
     * The actions. configName is the name an action has in the config files, trackingKey the key
     * it is tracked under.
     */
    public enum ActionName {
        ACCESS_CHECK_CONTENT_FAILED("accessCheckContentFailed"),
        ACCESS_CHECK_USER("accessCheckUser"),
        ACCESS_CHECK_USER_FAILED("accessCheckUserFailed"),
        ACCESS_CHECK_USER_SUCCESS("accessCheckUserSuccess"),
        ADD_BOOKMARK("addBookmark"),
        ARTICLE_SELECTED("articleSelected"),
        BOOKMARK_ADDED("bookmarkAdded"),
        BOOKMARK_REMOVED("bookmarkRemoved"),
        CLOSE_VIEW("closeView"),
        CUSTOM_ACTION("customAction"),
        DELETED_EDITION("deletedEdition"),
        DOWNLOAD_EDITION_FINISHED("downloadEditionFinished"),
        DOWNLOAD_EDITION_STARTED("downloadEditionStarted"),
        EDITION_LOADED("editionLoaded"),
        FONT_ADJUSTER("fontAdjuster"),
        LOGIN_FAILED("loginFailed"),
        /**
         * Its config name is "logout", not "loginLogout", so look it up by that string.
         */
        LOGIN_LOGOUT("logout"),
        LOGIN_SUCCESS("loginSuccess"),
        NOT_SUPPORTED("notSupported"),
        OPEN_CUSTOM_MENU("openCustomMenu"),
        OPEN_CUSTOM_VIEW("openCustomView"),
        OPEN_EMAIL("openEmail"),
        OPEN_POPUP("openPopup"),
        OPEN_URI("openUri"),
        PAGEBROWSER_VISBILITY_CHANGED("pageBrowserVisibilityChanged"),
        PAGE_CHANGED("pageChanged"),
        PAGE_VIEWED("pageViewed"),
        PRINT_PAGE("printPage"),
        REGISTER_ACCOUNT("registerAccount"),
        REMOVE_BOOKMARK("removeBookmark"),
        SHARE_PAGE("sharePage"),
        SHOWN_VIEW("shownView"),
        TOGGLE_TTS_DIALOG("toggleTTSDialog"),
        UPDATE_SETTING("updateSetting");

        /**
         * Config files and tracking both use this string, so renaming it changes what existing
         * configs match.
         */
        private final String configName;

        ActionName(String configName) {
            this.configName = configName;
        }

        public String getConfigName() {
            return configName;
        }

        /**
         * Same string as getConfigName, so an action's tracking key and config key never differ.
         */
        public String getTrackingKey() {
            return configName;
        }

        /** The action whose config name this is, null when there is none. */
        public static ActionName fromConfigName(String configName) {
            // Linear, case-sensitive scan over all constants; a null or unknown name matches none
            // and gives null, so callers must check.
            for (ActionName name : values()) {
                if (name.configName.equals(configName)) return name;
            }
            return null;
        }
    }

    /** The parameters an action can carry; trackingKey is the key a parameter is tracked under. */
    public enum ActionParam {
        BOOKMARK("bookmark"),
        CONTENT("content"),
        CUSTOM_ACTION_NAME("customActionName"),
        CUSTOM_VIEW("customView"),
        DURATION("duration"),
        EDITION("edition"),
        EDITION_GUID("editionGuid"),
        EMAIL("email"),
        EVENT_NAME("eventName"),
        FAILED_ACCESS_REASON("failedAccessReason"),
        FLAG("flag"),
        FONT_SIZE("fontSize"),
        FORCE_NOTIFY("forceNotify"),
        IS_BOOKMARKED("isBookmarked"),
        IS_BOOKMARKED_STATE("isBookmarkedState"),
        MEDIA_OBJECT("mediaObject"),
        MEDIA_PROGRESS("mediaProgress"),
        PAGE("page"),
        PAGE_GUID("pageGuid"),
        PAGE_INDEX("pageIndex"),
        PAGE_NUM("pageNum"),
        POPUP_ID("popupId"),
        PUBLICATION_GUID("publicationGuid"),
        PULLOUT("pullout"),
        RETURN_LISTENER("returnListener"),
        TITLE("title"),
        URI("uri"),
        VALUE("value"),
        VISIBILITY("visibility");

        /**
         * The key a parameter is tracked under; it is also the only name a parameter carries,
         * since ActionParam has no config name.
         */
        private final String trackingKey;

        ActionParam(String trackingKey) {
            this.trackingKey = trackingKey;
        }

        public String getTrackingKey() {
            return trackingKey;
        }
    }

    private ActionName name;
    private String origin;
    /**
     * Values are stored as plain Objects; readers of getParam cast to the type the sender put in.
     */
    private HashMap<ActionParam, Object> params = new HashMap<>();

    /**
     * Leaves name and origin null until set.
     */
    public Action() {
    }

    public Action(ActionName name, String origin) {
        this.name = name;
        this.origin = origin;
    }

    public ActionName getName() { return name; }
    public void setName(ActionName name) { this.name = name; }

    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }

    public HashMap<ActionParam, Object> getParams() { return params; }
    /**
     * The map given is kept as is, not copied; null becomes a fresh empty map so addParam and
     * getParam never meet null.
     */
    public void setParams(HashMap<ActionParam, Object> params) { this.params = params == null ? new HashMap<>() : params; }

    /** Adds a parameter; a null value removes it. */
    public void addParam(ActionParam param, Object value) {
        // After removal getParam gives null, the same as for a key never added.
        if (value == null) params.remove(param);
        else params.put(param, value);
    }

    public Object getParam(ActionParam param) {
        return params.get(param);
    }

    /** Whether observers are told of this action even while they are disabled. */
    public boolean isForceNotify() {
        // Only a Boolean true counts; a missing key, false or a value of another type gives false.
        return Boolean.TRUE.equals(params.get(ActionParam.FORCE_NOTIFY));
    }

    public void setForceNotify(boolean forceNotify) {
        // Stored as a Boolean even when false, so the key stays present after turning it off.
        params.put(ActionParam.FORCE_NOTIFY, forceNotify);
    }

    @Override
    public String toString() {
        return "Action{" + name + " from " + origin + ", " + params + "}";
    }
}

/*
 * Describes one sharing option: a TYPE_ constant that selects the action, plus string and drawable
 * resource ids that the chooser list shows as its label and icon.
 */
package com.evvovo.qc.social;

public class ShareType {

    public static final int TYPE_SMS = 0;
    public static final int TYPE_MAIL = 1;
    public static final int TYPE_TWEET = 2;
    public static final int TYPE_FACEBOOK = 3;
    public static final int TYPE_VKONTAKTE = 4;
    public static final int TYPE_EXTERNAL = 5;

    public int type;
    public int idName;
    public int idImage;

    public ShareType(int type, int idName, int idImage) {
        this.type = type;
        this.idName = idName;
        this.idImage = idImage;
    }

}

package com.privivel.utils;

import com.privivel.holders.ViewHolders;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * Base of every server call; it ends with "/". A setting: the system property
     * "privivel.server" points it at another server.
     */
    public static String WebServicePath = System.getProperty("privivel.server", "http://localhost:8080/api/");

    public static final String REFRESH_HOME_ADAPTER = "com.privivel.REFRESH_HOME_ADAPTER";

    /**
     * Favourite changes confirmed by the server, shared by the screens that list books.
     */
    public static List<ViewHolders> favouriteChanges = new ArrayList<>();

    // preference keys of the reader
    public static final String backgroundColor = "BACKGROUND_COLOR";
    public static final String fontSize = "FONT_SIZE";

    // folder under Pictures for shared and captured images
    public static final String MEDIA_IMAGE = "Privivel/";

    public static final String DB_NAME = "privivel.db";
    public static final int DATABASE_VERSION = 1;
}

/*
 * Builds two static int tables indexed by enum ordinal. They map each listed EnumPlayerType and
 * EnumAlbumShowType constant to a small case number starting at 1, for switch statements over
 * those enums.
 */
package com.cydarex.qkvideo.ui.video;

import com.cydarex.qkvideo.bean.EnumAlbumShowType;
import com.cydarex.qkvideo.bean.EnumPlayerType;

// Ordinal lookup tables used by switches over the player and album show types.
public class SwitchMaps {

  /**
   * Sized to the enum's constant count. Constants that are not listed keep 0, which matches no
   * case.
   */
  public static final int[] PLAYER_TYPE = new int[EnumPlayerType.values().length];
  public static final int[] ALBUM_SHOW_TYPE;

  static {
    try {
      // Each entry sits in its own try, so a constant missing from the enum at runtime throws
      // NoSuchFieldError, is skipped, and leaves the other entries set. For example, WEB gets 2
      // whatever its ordinal is.
      PLAYER_TYPE[EnumPlayerType.OBRILOR.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_TYPE[EnumPlayerType.WEB.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_TYPE[EnumPlayerType.WEB2.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_TYPE[EnumPlayerType.M1905.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_TYPE[EnumPlayerType.MG.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_TYPE[EnumPlayerType.AIQIYI.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_TYPE[EnumPlayerType.TX.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      PLAYER_TYPE[EnumPlayerType.YOUKU.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    // Assigned inside the static block because it is a blank final.
    ALBUM_SHOW_TYPE = new int[EnumAlbumShowType.values().length];
    try {
      ALBUM_SHOW_TYPE[EnumAlbumShowType.TV.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      ALBUM_SHOW_TYPE[EnumAlbumShowType.VARIETY.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      ALBUM_SHOW_TYPE[EnumAlbumShowType.MOVIE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }

}

/*
 * Public class in the album UI package that declares no members.
 */
package app.album.ui;

public class AlbumShowTypeMap {
}

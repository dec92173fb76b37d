package app.ad.callback;

/** 标记接口 */
public interface AdMarker {

}

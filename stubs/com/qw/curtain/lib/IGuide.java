// Stand-in for Curtain (com.qw.curtain.lib.IGuide): the handle a top-view click listener gets to
// close the guide overlay.
package com.qw.curtain.lib;

public interface IGuide {

    void dismissGuide();
}

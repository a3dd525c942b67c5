// Stand-in for the SectorMenu library: callbacks of SectorMenuButton.
package com.rance.library;

public interface ButtonEventListener {
    /** A sub button was clicked; index is the one given to ButtonData.buildIconButton. */
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}

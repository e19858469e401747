/*
 * Lets an object expose the PanelDrawingData it holds through one accessor.
 */
package com.rensadex.dashpanelsextra.drawing;

public interface PanelDrawingAccess {
    PanelDrawingData dashpanelsextra$getDrawing();
}

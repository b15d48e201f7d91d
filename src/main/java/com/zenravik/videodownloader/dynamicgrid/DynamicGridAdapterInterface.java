/*
 * Lets a grid adapter say which positions may move, apply a move, and report its column count.
 */
package com.zenravik.videodownloader.dynamicgrid;

public interface DynamicGridAdapterInterface {

    boolean canReorder(int position);

    void reorderItems(int originalPosition, int newPosition);

    int getColumnCount();

}

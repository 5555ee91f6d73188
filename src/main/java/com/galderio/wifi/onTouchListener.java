/*
 * Reports touch down, move and up, each passing the SchemaManager involved.
 */
package com.galderio.wifi;

import com.galderio.wifi.utils.SchemaManager;

public interface onTouchListener {
    void onTouchUp(SchemaManager schema);
    void onTouchDown(SchemaManager schema);
    void onTouchMove(SchemaManager schema);
}

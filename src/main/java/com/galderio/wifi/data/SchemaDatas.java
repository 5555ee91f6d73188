/*
 * Loads the named scene schema for the device currently held by the UDPReq singleton. It reads
 * "<schema dir>/<name>.scm" together with the device map file and derives the group byte sent for
 * the scene.
 */
package com.galderio.wifi.data;

import android.content.Context;

import com.galderio.wifi.utils.GloveBox;
import com.galderio.wifi.utils.SchemaManager;
import com.galderio.wifi.utils.UDPReq;

import java.io.File;

public class SchemaDatas {
    private Integer group;//temp read from scm
    private SchemaManager scmManager;
    private String name;

    public SchemaDatas(Context context, String name) {
        this.name = name;
        UDPReq mUdpReq = UDPReq.getInstance();
        String mapPath = GloveBox.getMapFileName(context, mUdpReq.getDevice_id());
        String schemaPath = GloveBox.getSchemaFilePath(context, mUdpReq.getDevice_id()) + File.separator + name + ".scm";
        scmManager = new SchemaManager(schemaPath, mapPath, mUdpReq.getLightsNumber());
        if (scmManager.isStaticScenes()) {
            group = scmManager.getGroup();
        } else {
            // Non-static scenes set the top bit and keep the low four group bits, so group 0x23
            // becomes 0x83.
            group = 0x80 | (scmManager.getGroup() & 0x0F);
        }
    }

    public String getName() {
        return name;
    }

    public Integer getGroup() {
        return group;
    }

    public SchemaManager getScmManager() {
        return scmManager;
    }
}

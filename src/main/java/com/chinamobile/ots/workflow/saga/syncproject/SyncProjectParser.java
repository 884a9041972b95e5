/*
 * Each sub-folder of the given folder that holds both files becomes one SyncProjectObject,
 * carrying its absolute path and the two files parsed by Gson. Anything else is passed over.
 */
package com.chinamobile.ots.workflow.saga.syncproject;

import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.workflow.saga.syncproject.bean.SyncProjectObject;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reads the synced projects below a folder: each sub-folder holding prj.desc and access.info. */
public class SyncProjectParser {

    public static List<SyncProjectObject> parseProjectFolder(String folderPath) {
        List<SyncProjectObject> list = new ArrayList<SyncProjectObject>();
        File[] dirs = new File(folderPath).listFiles();
        // A missing folder or a plain file gives null here, and the result is an empty list.
        if (dirs == null) {
            return list;
        }
        Gson gson = new Gson();
        for (File dir : dirs) {
            File desc = new File(dir, SyncProjectController.PRJ_DESC_NAME);
            File access = new File(dir, SyncProjectController.ACCESS_INFO_NAME);
            // Plain files in the folder fail this test too, since nothing lies below them.
            if (!desc.isFile() || !access.isFile()) {
                continue;
            }
            try {
                SyncProjectObject project = new SyncProjectObject();
                project.path = dir.getAbsolutePath();
                project.descBean = gson.fromJson(new String(Files.readAllBytes(desc.toPath()), StandardCharsets.UTF_8),
                        ProjectDescBean.class);
                project.accessInfo = gson.fromJson(new String(Files.readAllBytes(access.toPath()), StandardCharsets.UTF_8),
                        ProjectAccessInfoBean.class);
                // A project is added only after both parses succeed; a read or parse failure
                // leaves its folder out silently. The list order follows listFiles, which is
                // unspecified.
                list.add(project);
            } catch (Exception e) {
            }
        }
        return list;
    }
}

package net.pelvonia.oa.mvc.utils;

import net.pelvonia.oa.mvc.controller.FileController;

import org.springframework.stereotype.Component;

/**
 * FileController's upload helpers (getFileInfor, copyToTempDir, sendWeedfs, copyToBackupDir) as a
 * bean of the root context, for BaOsApkController and BaOsApkService.
 */
@Component
public class FileUtils extends FileController {
}

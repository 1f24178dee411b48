package com.lorvarex.teacher.model;

/**
 * Describes a PDF file by its name, path and size, all held as strings.
 */
public class PDFBean {

    private String fileName;
    private String filePath;
    /**
     * The size is text, so this class fixes no unit and does no arithmetic on it.
     */
    private String fileSize;

    public PDFBean() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}

package com.lorvarex.teacher.model;

/**
 * Carries a recording's path, file name and playing flag. All three are fixed at construction,
 * because the class has no setters.
 */
public class Recording {

    private String path;
    private String fileName;
    private boolean playing;

    public Recording(String path, String fileName, boolean playing) {
        this.path = path;
        this.fileName = fileName;
        this.playing = playing;
    }

    public String getFileName() {
        return fileName;
    }
}

package com.elsarix.extension.firebase.storage.controller;

/**
 * The controls shared by the file and byte download task controllers.
 */
public interface TaskController
{
    void dispose();

    boolean cancel();

    boolean pause();

    boolean resume();

    boolean isPaused();

    boolean isInProgress();

    boolean isCanceled();
}

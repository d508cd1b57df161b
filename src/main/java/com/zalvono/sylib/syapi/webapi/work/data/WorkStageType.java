package com.zalvono.sylib.syapi.webapi.work.data;

/**
 * The stages a work reports while it runs.
 */
public enum WorkStageType {
    BeforeDoing, InDoing, AfterDoing, Result, Error, Child, GetContentLength, Progress
}

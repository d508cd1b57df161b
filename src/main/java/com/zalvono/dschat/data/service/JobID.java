package com.zalvono.dschat.data.service;

/**
 * Hold all service job id.
 * May conflict with other packages, please manage it.
 */

public class JobID {
  /**
   * Each service needs its own ID. These values must not clash with any other job ID the app
   * schedules.
   */
  public static final int PackageUpdateService_JobID = 10110;
  public static final int GcmTaskService_JobID = 10111;
  public static final int SocketService_JobID = 10112;
  public static final int SyncService_JobID = 10113;
  public static final int ConnectivityService_JobID = 10114;
}

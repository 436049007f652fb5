/*
 * Drives per-phase progress reporting through the shared BeLogger from TestOptions, doing nothing
 * until initialize is called. Calls must run in order: initialize, start with the per-network
 * settings, then setPhase before any incProgressInPhase, because both use the NwProgress that
 * start creates.
 */
package dsp.common;

import dsp.common.enums.NwProgress;
import dsp.common.enums.NwProgressSettings;

import java.util.Map;

public class BeProgressManager {
  private boolean initialized = false;
  private NwProgress nwProgress;

  public void initialize() {
    initialized = true;

  }

  public void start(Map<Integer, NwProgressSettings>  nwProgressMap) {
    if(initialized)
      nwProgress = new NwProgress(nwProgressMap);
  }
  private BeLogger getLogger()
  {
    return TestOptions.getInstance().logger;
  }

  public void setPhase(int phaseIdx, int nwId,int nofFlns) {
    if(initialized) {
      // Switches the active logger to the phase's logger, with BeLogger's index clamping, before
      // the phase's progress is reported.
      getLogger().setLogger(phaseIdx);
      nwProgress.resetPointer();
      nwProgress.startNw(nwId,nofFlns);
      setProgressInPhase(nwProgress.getCurentPointer(), nwProgress.getTotalNofFlns());
    }
  }


  public void setProgressInPhase(int progress, int total) {
    if(initialized)
      getLogger().notifyProgress(progress,total);
  }

  public void incProgressInPhase() {
    if(initialized) {
      nwProgress.incStep();
      setProgressInPhase(nwProgress.getCurentPointer(), nwProgress.getTotalNofFlns());
    }
  }
}

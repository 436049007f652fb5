package dsp.common;

/**
 * RoutineId class is used for handling routine id set by the ETD.
 * It's purpose is handling serialization and deserialization of the routineId object.
 */
public class RoutineId {
	String routineName;
	String routineNameEtd;
	int etdHwId;
	int etdCounter;
	int IdxOfRoutineInEtd;
	int processId;
	private static final String serializationDelimiter = ",";

	// Receives serialized string of routine_id
	public RoutineId (String serialized) {
		// Parses the format written by toString: five comma-separated "key: value" fields in fixed
		// order. Keys are not checked, only their position, so a routine name containing a comma
		// shifts every field. The -1 limit keeps an empty routine name as ""; an empty numeric
		// value has no [1] element and throws ArrayIndexOutOfBoundsException.
		String[] fields = serialized.split(serializationDelimiter);
		this.routineName = fields[0].split(": ", -1)[1];
		this.etdHwId = Integer.parseInt(fields[1].split(": ")[1]);
		this.etdCounter = Integer.parseInt(fields[2].split(": ")[1]);
		this.IdxOfRoutineInEtd = Integer.parseInt(fields[3].split(": ")[1]);
		this.processId = Integer.parseInt(fields[4].split(": ")[1]);
	}
	
	/**
	 * routineNameEtd stays null here.
	 */
	public RoutineId () {
		this.routineName = "";
		this.etdHwId = 0;
		this.etdCounter = 0;
		this.IdxOfRoutineInEtd = 0;
		this.processId = 0;
	}
		
	/**
	 * @param routineName the routineName to set
	 */
	public void setRoutineName(String routineName) {
		this.routineName = routineName;
	}
	/**
	 * @param etdHwId the etdHwId to set
	 */
	public void setEtdHwId(int etdHwId) {
		this.etdHwId = etdHwId;
	}
	/**
	 * @param etdCounter the etdCounter to set
	 */
	public void setEtdCounter(int etdCounter) {
		this.etdCounter = etdCounter;
	}
	/**
	 * @param idxOfRoutineInEtd the IdxOfRoutineInEtd to set
	 */
	public void setIdxOfRoutineInEtd(int idxOfRoutineInEtd) {
		IdxOfRoutineInEtd = idxOfRoutineInEtd;
	}
	/**
	 * @param processId the processId to set
	 */
	public void setProcessId(int processId) {
		this.processId = processId;
	}
	
	/**
	 * The output is exactly what the String constructor parses. routineNameEtd is not written, so
	 * it is lost in a round trip.
	 */
	@Override
	public String toString() {
		String str = "";
		str += "routineName: " + this.routineName + ",";
		str += "etdHwId: " + this.etdHwId + ",";
		str += "etdCounter: " + this.etdCounter + ",";
		str += "IdxOfRoutineInEtd: " + this.IdxOfRoutineInEtd + ",";
		str += "processId: " + this.processId;
		return str;
	}

	/**
	 * @return routine name
	 */
	public String getRoutineName() {
		return routineName;
	}

	/**
	 * @return ETD HW ID
	 */
	public int getEtdHwId() {
		return etdHwId;
	}

	/**
	 * @return process ID
	 */
	public int getProcessId() {
		return processId;
	}

	/**
	 * @return ETD counter
	 */
	public int getEtdCounter() {
		return etdCounter;
	}

	public int getIdxOfRoutineInEtd() {
		return IdxOfRoutineInEtd;
	}

	public String getRoutineNameEtd() {
		return routineNameEtd;
	}

	public void setRoutineNameEtd(String routineNameEtd) {
		this.routineNameEtd = routineNameEtd;
	}
}

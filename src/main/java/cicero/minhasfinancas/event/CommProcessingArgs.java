/*
 * Mutable holder of two byte counters, a processing target and a running count; both stay zero
 * until set, and neither setter checks ranges.
 */
package cicero.minhasfinancas.event;

public class CommProcessingArgs {

	int bytesProcessingTarget;
	int bytesProcessingCount;

	public int getBytesProcessingTarget() {
		return bytesProcessingTarget;
	}

	public void setBytesProcessingTarget(int bytesProcessingTarget) {
		this.bytesProcessingTarget = bytesProcessingTarget;
	}

	public int getBytesProcessingCount() {
		return bytesProcessingCount;
	}

	public void setBytesProcessingCount(int bytesProcessingCount) {
		this.bytesProcessingCount = bytesProcessingCount;
	}

}

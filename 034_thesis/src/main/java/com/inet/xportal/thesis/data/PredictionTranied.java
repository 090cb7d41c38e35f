/*
 * Records one trained prediction instance with its id, trainer, creation time and training time in
 * epoch milliseconds. Equality and hash code look only at the instance id, so two records with the
 * same id count as one in sets and maps.
 */
package com.inet.xportal.thesis.data;

public class PredictionTranied {
	
	private String instanceId;
	/**
	 * Both times start as the moment the object is built, until a setter overrides them.
	 */
	private long timeTrained = System.currentTimeMillis();
	private long timeCreated = System.currentTimeMillis();
	private String trainer;
	
	public String getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	public long getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}
	public String getTrainer() {
		return trainer;
	}
	public void setTrainer(String trainer) {
		this.trainer = trainer;
	}
	public long getTimeTrained() {
		return timeTrained;
	}
	public void setTimeTrained(long timeTrained) {
		this.timeTrained = timeTrained;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		if(obj instanceof PredictionTranied) {
			return ((PredictionTranied)obj).instanceId.equals(instanceId);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return instanceId == null ? 0 : instanceId.hashCode();
	}
	
}

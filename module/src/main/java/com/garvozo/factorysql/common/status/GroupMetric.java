package com.garvozo.factorysql.common.status;

/**
 * Status figures of one group for the web status pages: the project, the group path, the last
 * execution duration and the database and tag throughput.
 */
public class GroupMetric {

	private String projectName;
	private String path;
	private double duration;
	private double dbThroughput;
	private double tagThroughput;

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getDbThroughput() {
		return dbThroughput;
	}

	public void setDbThroughput(double dbThroughput) {
		this.dbThroughput = dbThroughput;
	}

	public double getTagThroughput() {
		return tagThroughput;
	}

	public void setTagThroughput(double tagThroughput) {
		this.tagThroughput = tagThroughput;
	}
}

/*
 * Wraps an AMap BusStep with flags that say which part of a transfer plan a node shows. The
 * constructor copies the walk, bus lines and railway of a given step. The flags start false and
 * are set by the caller.
 */
package com.bribetor.icity.ui.newsmartbus;

import com.amap.api.services.route.BusStep;

/**
 * 换乘方案中的一个节点：起点、终点，或某一步的步行段/公交段。
 * 由高德 BusStep 复制而来，并标明本节点显示的是哪一段。
 */
public class New2SchemeBusStep extends BusStep {
	private boolean isStart = false;
	private boolean isEnd = false;
	private boolean isWalk = false;
	private boolean isBus = false;

	/** step 为 null 时是起点或终点节点 */
	public New2SchemeBusStep(BusStep step) {
		if (step != null) {
			// This calls BusStep's setWalk, which takes the walk item, not the boolean setter
			// below.
			setWalk(step.getWalk());
			setBusLines(step.getBusLines());
			setRailway(step.getRailway());
		}
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public boolean isWalk() {
		return isWalk;
	}

	public void setWalk(boolean isWalk) {
		this.isWalk = isWalk;
	}

	public boolean isBus() {
		return isBus;
	}

	public void setBus(boolean isBus) {
		this.isBus = isBus;
	}
}

/*
 * Enum singleton holding process-wide player settings in memory: screen lock state, starting at
 * UNLOCK, and repeat mode, starting at REPEAT_STATE_NONE. Nothing here saves them, so they return
 * to these values whenever the process restarts.
 */
package com.naver.android.lineplayer.player.policy;

public enum ApplicationSetting
{
	INSTANCE;

	private RepeatState mRepeatState = RepeatState.REPEAT_STATE_NONE;
	private LockState mLockState = LockState.UNLOCK;
	
	public LockState getLockState()
	{
		return mLockState;
	}
	public void setLockState(LockState lockState)
	{
		mLockState = lockState;
	}
	
	public enum LockState
	{
		LOCK,
		UNLOCK,
	}
	
	public RepeatState getRepeatState()
	{
		return mRepeatState;
	}
	public void setRepeatState(RepeatState repeatState)
	{
		mRepeatState = repeatState;
	}
	
	public enum RepeatState
	{
		REPEAT_STATE_NONE,
		REPEAT_STATE_ALL,
	}
}

/*
 * Runs owner.gps.authenticate with the cached username and password on this thread instead of the
 * caller's.
 */
package com.velvalio.androidgps;

/**
 * 登录线程：在后台用键入的用户名和密码验证并加载车辆，结果通过uiHandler返回界面
 */
final class AuthenticateThread extends Thread {
	final LoginClickListener owner;

	AuthenticateThread(LoginClickListener owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.gps.authenticate(owner.gps.cachedUsername, owner.gps.cachedPassword);
	}
}

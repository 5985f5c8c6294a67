/*
 * Handles a click on one of the main menu's item buttons and picks a dialog by the item's
 * position. Item 0 switches the parent tab host to the map tab. Items 1 to 5 first show an info
 * alert to a demo account. Otherwise they branch on busInfo[27] of the selected vehicle, on the
 * permission tokens in userInfo[11] and, for engine and oil commands, on statusId being "83". Each
 * dialog gets its own listener built with this instance, so that listener can reach adapter.menu
 * and its message handler.
 */
package com.velvalio.androidgps;

import android.app.TabActivity;
import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {
	/**
	 * Dialog listeners such as CentralLockConfirmListener use this field to reach the menu's
	 * handler.
	 */
	final MenuListAdapter adapter;
	/**
	 * Row index from MenuListAdapter.getView; it selects the switch branch in onClick.
	 */
	private final int position;

	/**
	 * Built once per row in MenuListAdapter.getView, so each button carries its own position.
	 */
	public MenuItemClickListener(MenuListAdapter menulistadapter, int i) {
		adapter = menulistadapter;
		position = i;
	}

	public final void onClick(View view) {
		TabActivity tabactivity;
		// Items 1 to 5 read as[27] for any non-demo account, so busInfoMap must hold an array of
		// at least 28 entries under busId, and userInfo must have at least 12.
		String as[] = (String[]) adapter.menu.busInfoMap.get(adapter.menu.busId);
		switch (position) {
		// Positions outside 0 to 5 do nothing.
		default:
			break;
		case 0:
			// Assumes the menu runs inside a TabActivity; otherwise the cast throws.
			tabactivity = (TabActivity) adapter.menu.getParent();
			tabactivity.getTabHost().setCurrentTabByTag("tab_map");
			break;
		// Item 1 offers oil cut for types other than "33" and "37", and engine lock for those two
		// types.
		case 1:
			// The demo check comes first, so a demo account never reaches the type or permission
			// checks.
			if (adapter.menu.userInfo[2].toLowerCase().equals("demo")) {
				new android.app.AlertDialog.Builder(adapter.menu)
						.setTitle("提示")
						.setMessage(R.string.AD_Info)
						.setPositiveButton("确定",
								new MenuDemoAlertListener(this)).create()
						.show();
			} else if (!as[27].equals("33") && !as[27].equals("37")) {
				// Requires "MCUTOIL" somewhere in userInfo[11], matched with indexOf so any longer
				// token containing it also passes. It then requires statusId "83" before the
				// confirm dialog; otherwise an alert names which check failed.
				if (adapter.menu.userInfo[11].indexOf("MCUTOIL") >= 0)
					if (adapter.menu.statusId.equals("83"))
						new android.app.AlertDialog.Builder(adapter.menu)
								.setTitle("提示")
								.setMessage("确定要切断油路?")
								.setPositiveButton("确定",
										new OilCutConfirmListener(this))
								.setNegativeButton("取消",
										new OilCutCancelListener(this)).show();
					else
						new android.app.AlertDialog.Builder(adapter.menu)
								.setTitle("提示")
								.setMessage("必须在熄火状态下才能执行此操作！")
								.setPositiveButton("确定",
										new OilCutOkListener(this)).show();
				else
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("本账号没有切断油路权限！")
							.setPositiveButton("确定",
									new OilCutNoPermListener(this)).create()
							.show();
			} else if (adapter.menu.userInfo[11].indexOf("MCUTOIL") >= 0) {
				// Types "33" and "37" reuse the "MCUTOIL" token, but the dialog's positive button
				// is SendType1ClickListener. For example, type "37" with the token and statusId
				// "83" reaches this dialog.
				if (adapter.menu.statusId.equals("83"))
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("若当地信号弱可能会影响功能操作，请谨慎使用。")
							.setPositiveButton("引擎锁上锁",
									new SendType1ClickListener(this))
							.setNegativeButton("取消",
									new NoOpClickListener(this)).show();
				else
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("必须在熄火状态下才能执行此操作！")
							.setPositiveButton("确定",
									new EngineLockOkListener(this)).show();
			} else {
				// Without the token, a no-permission alert for the engine lock appears.
				new android.app.AlertDialog.Builder(adapter.menu)
						.setTitle("提示")
						.setMessage("本账号没有引擎锁上锁权限！")
						.setPositiveButton("确定", new EngineLockNoPermListener(this))
						.create().show();
			}
			break;

		// Item 2: the central lock, offered only when busInfo[27] is "33"; other types show
		// nothing.
		case 2:
			if (adapter.menu.userInfo[2].toLowerCase().equals("demo")) {
				new android.app.AlertDialog.Builder(adapter.menu)
						.setTitle("提示")
						.setMessage(R.string.AD_Info)
						.setPositiveButton("确定",
								new CentralLockDemoAlertListener(this)).create()
						.show();
			} else if (as[27].equals("33")) {
				// "MLOCK" gates the confirm dialog, whose positive button is
				// CentralLockConfirmListener.
				if (adapter.menu.userInfo[11].indexOf("MLOCK") >= 0)
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("中控锁确定要上锁?")
							.setPositiveButton("确定",
									new CentralLockConfirmListener(this))
							.setNegativeButton("取消",
									new CancelClickListener(this)).show();
				else
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("本账号没有中控锁上锁权限！")
							.setPositiveButton("确定",
									new CentralLockNoPermListener(this)).create()
							.show();
			}
			break;

		// Item 3: the find-car confirm, only for type "33", with no permission token or status
		// check; other types show nothing.
		case 3:
			if (adapter.menu.userInfo[2].toLowerCase().equals("demo")) {
				new android.app.AlertDialog.Builder(adapter.menu)
						.setTitle("提示")
						.setMessage(R.string.AD_Info)
						.setPositiveButton("确定",
								new FindCarDemoAlertListener(this)).create().show();
			} else if (as[27].equals("33")) {
				// The positive button hands off to SendType5ClickListener and the negative button
				// to SkipClickListener.
				new android.app.AlertDialog.Builder(adapter.menu)
						.setTitle("提示")
						.setMessage("确定要寻车?")
						.setPositiveButton("确定",
								new SendType5ClickListener(this))
						.setNegativeButton("取消",
								new SkipClickListener(this)).show();
			}
			break;

		// Item 4 mirrors item 1 for the reverse action: oil restore for types other than "33" and
		// "37", and engine unlock for those two. Both are gated by "MUNLOCK" and by statusId "83".
		case 4:
			if (adapter.menu.userInfo[2].toLowerCase().equals("demo")) {
				new android.app.AlertDialog.Builder(adapter.menu)
						.setTitle("提示")
						.setMessage(R.string.AD_Info)
						.setPositiveButton("确定",
								new EngineUnlockDemoAlertListener(this)).create()
						.show();
			} else if (!as[27].equals("33") && !as[27].equals("37")) {
				// Same order as item 1: token check, then status check, then the confirm dialog.
				if (adapter.menu.userInfo[11].indexOf("MUNLOCK") >= 0)
					if (adapter.menu.statusId.equals("83"))
						new android.app.AlertDialog.Builder(adapter.menu)
								.setTitle("提示")
								.setMessage("确定要恢复油路?")
								.setPositiveButton("确定",
										new OilRestoreConfirmListener(this))
								.setNegativeButton("取消",
										new ReturnClickListener(this)).show();
					else
						new android.app.AlertDialog.Builder(adapter.menu)
								.setTitle("提示")
								.setMessage("必须在熄火状态下才能执行此操作！")
								.setPositiveButton("确定",
										new OilRestoreOkListener(this)).show();
				else
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("本账号没有恢复油路权限！")
							.setPositiveButton("确定",
									new OilRestoreNoPermListener(this)).create()
							.show();
			} else if (adapter.menu.userInfo[11].indexOf("MUNLOCK") >= 0) {
				// Engine unlock; the positive button is SendType2ClickListener.
				if (adapter.menu.statusId.equals("83"))
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("引擎锁确定要解锁?")
							.setPositiveButton("确定",
									new SendType2ClickListener(this))
							.setNegativeButton("取消",
									new CloseClickListener(this)).show();
				else
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("必须在熄火状态下才能执行此操作！")
							.setPositiveButton("确定",
									new HideClickListener(this)).show();
			} else {
				// Without "MUNLOCK", a no-permission alert for the engine unlock appears.
				new android.app.AlertDialog.Builder(adapter.menu)
						.setTitle("提示")
						.setMessage("本账号没有引擎锁解锁权限！")
						.setPositiveButton("确定", new OkClickListener(this))
						.create().show();
			}
			break;

		// Item 5: central unlock for type "33" only. It checks "MUNLOCK", the same token item 4
		// uses.
		case 5:
			if (adapter.menu.userInfo[2].toLowerCase().equals("demo")) {
				new android.app.AlertDialog.Builder(adapter.menu)
						.setTitle("提示")
						.setMessage(R.string.AD_Info)
						.setPositiveButton("确定",
								new CentralUnlockDemoAlertListener(this)).create().show();
			} else if (as[27].equals("33")) {
				// The positive button is SendType4ClickListener; other types show nothing for this
				// item.
				if (adapter.menu.userInfo[11].indexOf("MUNLOCK") >= 0)
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("中控锁确定要解锁?")
							.setPositiveButton("确定",
									new SendType4ClickListener(this))
							.setNegativeButton("取消",
									new CentralUnlockCancelListener(this)).show();
				else
					new android.app.AlertDialog.Builder(adapter.menu)
							.setTitle("提示")
							.setMessage("本账号没有中控锁解锁权限！")
							.setPositiveButton("确定",
									new CentralUnlockNoPermListener(this)).create()
							.show();
			}
			break;
		}
	}
}

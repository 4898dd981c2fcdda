/*
 * Shows the account page of the tab screen: the user's phone and avatar, plus entries for sharing,
 * changing the password, checking for updates, about, contact and logout. Clicks are routed
 * through one onClick. The version check runs CheckVersionTask, whose result comes back as a
 * Message to the handler, which then picks a forced or an optional update dialog. Avatar changes
 * come back through onActivityResult into clickImage. For result code 2 they are also saved as a
 * PNG named after the phone number, which onResume loads again.
 */
package com.obmenex.basebuiness.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.Service.UpdateService;
import com.obmenex.basebuiness.login.LoginActivity;
import com.obmenex.basebuiness.more.about.AboutActivity;
import com.obmenex.basebuiness.more.changepwd.ModifyPassActivity;
import com.obmenex.entity.Const;
import com.obmenex.lianshang.application.RFBApplication;
import com.obmenex.lplf.R;
import com.obmenex.task.CheckVersionTask;
import com.obmenex.utils.ImageUtils;
import com.obmenex.utils.LogUtil;
import com.obmenex.utils.SharedPreferencesUtil;
import com.obmenex.utils.TabToast;
import com.obmenex.utils.UriUtils;
import com.obmenex.views.SelectPicPopupWindow;
import com.obmenex.views.TelPhoneWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.maxwin.view.Anim;

import org.apache.commons.lang.StringUtils;

		public class MoreFragment extends Fragment implements View.OnClickListener {

				private Button loginOutBtn = null;//登出
				/**
				 * Set when the avatar is tapped. onActivityResult draws the chosen image into it,
				 * so it must be set before a result with code 1 or 2 arrives.
				 */
				private ImageView clickImage = null;//用来标志要上传图片的view
				private TextView userphone;
				private ProgressDialog progressDialog;
				private ImageView userhead;
				
				private byte[] userh;

					/**
					 * Bound to the looper of the thread that constructs the fragment. Because
					 * dispatchMessage is overridden, messages bypass handleMessage and any message
					 * callbacks.
					 */
					Handler handler = new Handler() {
						@Override
						public void dispatchMessage(Message msg) {
								int tag = msg.what;
								if (tag == CheckVersionTask.HAVE_NewVERSION) {
										// The bundle's "tag" tells whether the update is required.
										// HAVE_TO gives a dialog without a cancel button; any
										// other value gives one that can be dismissed.
										Integer need = msg.getData().getInt("tag");
										LogUtil.e(toString(), "need " + need);
										if (need == CheckVersionTask.HAVE_TO) {
												showUpdateDialog();
										}
										else {
												showUpdateDialogDiss();
										}
								}
								else if (tag == CheckVersionTask.NOHAVE_NewVERSION) {
										TabToast.makeText(getActivity(), "当前为最新版本");
								}
						}
				};
				
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						// Inflated with no parent, so layout parameters from the container are not
						// applied. findView wires the widgets before the view is returned.
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.rfb_more_view, null);
						findView(view);
						return view;
				}
				/**
				 * 获得本地图片
				 */
				public static Bitmap getBitmap(String filePath) 
				{
				        Bitmap bmp = null;
				        try {
				                // Returns null for a null or empty path, a missing file, a file
				                // BitmapFactory cannot decode, or any exception while reading.
				                if (filePath != null && filePath.length() > 0) {
				                                File file = new File(filePath);
				                                if (file.exists()) {
				                                                bmp = BitmapFactory.decodeFile(filePath);
				                                }
				                }
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
				        return bmp;
				}
				@Override
				public void onResume() {
					// Looks the phone view up through the activity, so the fragment's view must
					// already be attached.
					userphone = (TextView)getActivity().findViewById(R.id.more_user_phone);
					userphone.setText(Const.userphone);
					// 加载头像
					if (MoreFragment.getBitmap("/mnt/sdcard/" + Const.userphone + ".png") != null) {
						Anim.animxuanzhuan90(userhead);
						userhead.setImageBitmap(MoreFragment.getBitmap("/mnt/sdcard/" + Const.userphone + ".png"));
						}
					super.onResume();
				}
				@Override
				public void onStop() {
					userphone = (TextView)getActivity().findViewById(R.id.more_user_phone);
					userphone.setText(Const.userphone);
					super.onStop();
				}
				/**
				 * 初始化控件并设置点击监听
				 */
				private void findView(View view) {
						userphone = (TextView)view.findViewById(R.id.more_user_phone);
						userphone.setText(Const.userphone);	
						userhead =(ImageView)view.findViewById(R.id.user_head);
						loginOutBtn = (Button) view.findViewById(R.id.login_out_btn);
						// Each clickable view shares this fragment as its listener, and onClick
						// tells them apart by id.
						userhead.setOnClickListener(this);
						view.findViewById(R.id.more_fengxiang).setOnClickListener(this);
						view.findViewById(R.id.more_mimgl).setOnClickListener(this);
						view.findViewById(R.id.more_jiancgx).setOnClickListener(this);
						view.findViewById(R.id.more_guanywm).setOnClickListener(this);
						view.findViewById(R.id.more_lianxwm).setOnClickListener(this);
						loginOutBtn.setOnClickListener(this);
				}

				@Override
				public void onClick(View v) {
						Intent intent = new Intent();
						switch (v.getId()) {
						case R.id.user_head:
							// Remembers which image view gets the result, then opens the picture
							// chooser with request code 1.
							clickImage = (ImageView)v;
							Intent popintent = new Intent(v.getContext(), SelectPicPopupWindow.class);
							startActivityForResult(popintent, 1);
							break;
						case R.id.more_fengxiang: 
							// Sharing is gated by Const.Share; the text shared is Const.downloadUrl.
							if (Const.Share) {
								Intent sendIntent = new Intent();
								sendIntent.setAction(Intent.ACTION_SEND);
								sendIntent.putExtra(Intent.EXTRA_TEXT, Const.downloadUrl);
								sendIntent.setType("text/plain");
								startActivity(sendIntent);
							} else {
								TabToast.makeText(getActivity(), "暂未开通");
							}
							break;
						case R.id.more_mimgl:
							intent.setClass(getActivity(), ModifyPassActivity.class);
							startActivity(intent);
							break;
						case R.id.more_jiancgx:
							LogUtil.i(toString(), "点击更新");
							// A new task is created per click. It gets the handler, which reacts
							// to HAVE_NewVERSION and NOHAVE_NewVERSION messages.
							CheckVersionTask task = new CheckVersionTask(handler);
							task.execute();
							break;
						case R.id.more_guanywm:
							intent.setClass(getActivity(), AboutActivity.class);
							startActivity(intent);
							break;
						case R.id.more_lianxwm:
							// Sets the shared Const.teltitle before launching the contact window;
							// this launch also uses request code 1.
							Const.teltitle = "请拨打";
							Intent	intent2 = new Intent(getActivity(), TelPhoneWindow.class);
							startActivityForResult(intent2, 1);
							break;
					    // 注销登录
						case R.id.login_out_btn:
								// 清掉登录标志
								
								String loginFlag = SharedPreferencesUtil.getInstance(getActivity()).getStringValue(
												"login_flag");
								LogUtil.e(toString(), "------loginFlag-----" + loginFlag);
								// A null or empty login_flag counts as logged out: only a hint is
								// shown and nothing is cleared.
								if (!StringUtils.isNotEmpty(loginFlag)) {
									TabToast.makeText(getActivity(), getResources().getString(R.string.please_login));
										break;
								}
								else {
										// Logout empties login_flag, clears the same five config
										// keys the main screen clears on exit, sets isLogin false
										// and opens LoginActivity. This fragment's activity is
										// left open.
										SharedPreferencesUtil.getInstance(getActivity()).putValue("login_flag", "");
										// 清理一些在登录的时候getUser 获取的一些参数

										SharedPreferencesUtil.getInstance(getActivity()).putValue("config_liushui", null);
										SharedPreferencesUtil.getInstance(getActivity()).putValue("config_pici", null);
										SharedPreferencesUtil.getInstance(getActivity()).putValue("config_saru", null);
										SharedPreferencesUtil.getInstance(getActivity()).putValue("config_term", null);
										SharedPreferencesUtil.getInstance(getActivity()).putValue("config_random", null);
												RFBApplication app = (RFBApplication) getActivity().getApplication();
												RFBApplication.isLogin = false;
												TabToast.makeText(app, "注销成功!");
												intent.setClass(getActivity(),LoginActivity.class);
												startActivity(intent);
										break;
								}
						default:	
								break;
						}
				}
				
				/**
				 * 可选更新提示
				 */
				private void showUpdateDialogDiss() {
						// Optional update: "更新" starts UpdateService with the app name, and "取消"
						// only dismisses. setCancelable(false) disables back.
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.").setPositiveButton("更新",
										new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
														Intent updateIntent = new Intent(getActivity(), UpdateService.class);
														updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
														getActivity().startService(updateIntent);
												}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
								}
						}).setCancelable(false);
						alert.create().show();
				}
				/**
				 * 弹出更新
				 */
				private void showUpdateDialog() {
					// Forced update: the single button starts UpdateService and there is no cancel
					// button. setCancelable(false) also blocks back and outside touches.
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.").setPositiveButton("更新",
									new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
													Intent updateIntent = new Intent(getActivity(), UpdateService.class);
													updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
													getActivity().startService(updateIntent);
											}
									}).setCancelable(false);
					alert.create().show();
			}

			private void quitAPP() {
				try {
					RFBApplication app = (RFBApplication) getActivity().getApplication();
					app.getActivityManager().popAllActivityExceptOne(MoreFragment.class);
					RFBApplication.exitAll();
					int id = android.os.Process.myPid();
					android.os.Process.killProcess(id);
					System.exit(0);
				} catch (Exception e) {
					
				}
				
			}
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				LogUtil.e(toString(), "拍照返回22222" + requestCode + " result " + resultCode + " data " + data);
				// 如果是直接从相册获取
				Bitmap image = null;
				// Branches on the result code the launched window returned, not on the request
				// code. Code 1 carries the image in the returned Intent; code 2 leaves it in
				// workupload.jpg at the external storage root.
				switch (resultCode) {
				case 1:
					if (data != null) {
						// A content Uri is resolved to a file path and decoded through ImageUtils.
						// Without a Uri, the Intent's "data" extra bitmap is used instead. This
						// image is only shown, not written to the avatar file.
						Uri mImageCaptureUri = data.getData();
						LogUtil.e(toString(), "mImageCaptureUri" + mImageCaptureUri);
						if (mImageCaptureUri != null) {
							try {
								String filename1 = UriUtils.getRealPath(mImageCaptureUri, getActivity());
								
								ByteArrayOutputStream baos = ImageUtils.decodeBitmap(filename1);
								byte[] imageData = baos.toByteArray();
								image = getBitMap(imageData);
								if (image != null) {
									clickImage.setImageBitmap(image);
								}
							} catch (Exception e) {
								e.printStackTrace();							
							} 
						}
						else {
							Bundle extras = data.getExtras();
							if (extras != null) {
								image = extras.getParcelable("data");
								if (image != null) {
									clickImage.setImageBitmap(image);
								}
							}
						}
						
					}
					
					break;
				
				case 2:
					ByteArrayOutputStream baos = ImageUtils.decodeBitmap(Environment
							.getExternalStorageDirectory()+"/"  + "workupload.jpg");
					byte[] imageData = baos.toByteArray();
					image = getBitMap(imageData);
					// No photo, or one that does not decode: the avatar stays as it was.
					if (image == null)
						break;
					clickImage.setImageBitmap(image);
					// Saved under the phone text so that onResume shows this avatar again later.
					MoreFragment.saveBitmap(image, "/mnt/sdcard/"+ userphone.getText() + ".png");
					LogUtil.i(toString(), image.getRowBytes() + "");
					break;
				default:
					break;
				}

			}	

			/**
			 * Returns null when the bytes are not a decodable image; a null array throws.
			 */
			private Bitmap getBitMap(byte[] imageData) {
				return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}
			/**
			 * 保存图片到指定路径
			 */
			public static boolean saveBitmap(Bitmap bmp, String savePath) 
			{
			        boolean success = false;
			        try {
			                // Returns false for a null bitmap, for a null or empty path, and when
			                // any IOException occurs.
			                if (bmp != null && savePath != null && savePath.length() > 0) {
	
			                                File file = new File(savePath);
			                                // An existing file is deleted and not recreated here;
			                                // the FileOutputStream below creates or truncates it
			                                // either way.
			                                if (file.exists()) {
			                                                file.delete();
			                                } else {
			                                                file.createNewFile();
			                                }
			                                FileOutputStream fw = new FileOutputStream(file);
	
			                                // PNG is lossless, so the quality of 100 is ignored.
			                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fw);
			                                fw.flush();                 
			                                fw.close();
			                                success = true;
			                }
			        } catch (IOException e) {
			        	e.printStackTrace();
			        }
			        return success;
			}
		}

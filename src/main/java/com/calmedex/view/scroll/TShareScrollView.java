/*
 * Builds a horizontally scrolling row of share buttons and reports which share target the user
 * taps. Construction calls init, which passes one drawable and one code string per target to
 * addItem. addItem inflates a single layout, tags each button with its code and attaches a click
 * listener. Each click moves the single selected state to the tapped button and, if a callback was
 * set, converts the tag back to a ShareType. All listeners share mCurSelectedItem, so at most one
 * button stays selected.
 */
package com.calmedex.view.scroll;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import com.brinedor.snapfilters.R;

public class TShareScrollView extends HorizontalScrollView {

	/**
	 * Each constant carries a lowercase code string; these codes are stored as button tags and
	 * parsed back on click.
	 */
	public enum ShareType {
		 Facebook("facebook"),
		  Download("load"),
		  Instagram("instagram"),
		  Pinterest("pinterest"),
		  Link("link"),
		  WhatApp("whatapp"),
		  Twitter("twitter"),
		  Messenger("messenger"),
		  Message("message"),
		  Email("email");

		    /**
		     * The initializer value is always replaced by the constructor argument.
		     */
		    private String code = "-1";

		    private ShareType(String code) {
		        this.code = code;
		    }

		    /**
		     * Walks the constants in declaration order and compares case-insensitively, so "EMAIL"
		     * and "email" both give Email; a code matching no constant returns null.
		     */
		    public static ShareType parseByCode(String code) {
		        for (ShareType type : ShareType.values()) {
		            if (code.equalsIgnoreCase(type.getCode())) {
		                return type;
		            }
		        }
		        return null;
		    }
		public String getCode() {
			return code;
		}
	}
	
	/**
	 * Receives the ShareType for every click, including repeated clicks on the already selected
	 * button.
	 */
	public interface ShareCallback {
		
		public void onShareSelected(ShareType type);
	}

	private final static String  TAG = "TFilterListScrollView";
	
	
	/**
	 * The button whose selected state is currently on; null until the first click, then never
	 * cleared.
	 */
	private View mCurSelectedItem;
	
	/**
	 * Optional; while it is null, clicks only update the selection.
	 */
	private ShareCallback mCallback;
	public void setCallback(ShareCallback callback){
		this.mCallback = callback;
	}
	
	public TShareScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	public TShareScrollView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Every target here gets the same drawable, btn_custom_share_fb; only the code strings differ.
	 */
	private final void init() {
		addItem(
				R.drawable.btn_custom_share_fb, ShareType.Download.getCode(),
				R.drawable.btn_custom_share_fb, ShareType.Instagram.getCode(),
				R.drawable.btn_custom_share_fb, ShareType.Pinterest.getCode(),
				R.drawable.btn_custom_share_fb, ShareType.WhatApp.getCode(),
				R.drawable.btn_custom_share_fb, ShareType.Link.getCode(),
				R.drawable.btn_custom_share_fb, ShareType.Twitter.getCode(),
				R.drawable.btn_custom_share_fb, ShareType.Messenger.getCode(),
				R.drawable.btn_custom_share_fb, ShareType.Facebook.getCode(),
	            R.drawable.btn_custom_share_fb, ShareType.Message.getCode(),
	            R.drawable.btn_custom_share_fb, ShareType.Email.getCode()
				);
	}
	
	
	/**
	 * Arguments pair by position with fixed button ids, while the reported ShareType comes from
	 * the code string, so swapping two codes swaps what those buttons report without changing
	 * their ids. HorizontalScrollView accepts only one direct child, so this can add its row once
	 * per view, and init already does so.
	 */
	public void addItem(
            int downloadIcon,String downloadCode,
            int instagramIcon,String instagramCode,
            int pinterestIcon,String pinterestCode,
            int whatappIcon,String whatappCode,
            int linkIcon,String linkCode,
            int twitterIcon,String twitterCode,
            int messengerIcon,String messengerCode,
            int facebookIcon,String facebookCode,
            int messageIcon,String messageCode,
            int emailIcon,String emailCode
			) {
		try {
			// With a null parent, the layout_* attributes on the layout's root are not applied.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.share_item_view, null);
			// The row is attached before any button is looked up, so if a resource lookup below
			// fails, the row stays added with only the earlier buttons wired.
			addView(view);
			
			Button btn_download = (Button) view.findViewById(R.id.downloadbutton);
			btn_download.setTag(downloadCode);
			btn_download.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deselects the previous button only when a different one is tapped; tapping
					// the same one again skips this and just reselects it.
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					// Runs even when v was already selected, so a second tap still reaches the
					// callback below.
					v.setSelected(true);
					if (mCallback != null) {
						// The tag set above is the code string, so for example a tag of "twitter"
						// resolves to Twitter.
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}
				}
			});
			
			// The drawable is set after the listener; the order between the two does not affect
			// either.
			btn_download.setBackgroundResource(downloadIcon);
			
			
			


			
			
			// Same selection and callback steps as the download button, keyed by the instagram
			// code.
			Button btn_Instagram = (Button) view.findViewById(R.id.instagrambutton);
			btn_Instagram.setTag(instagramCode);
			btn_Instagram.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}						
				}
			});
			btn_Instagram.setBackgroundResource(instagramIcon);
			

			
			// Wired the same way, reporting the pinterest code.
			Button btn_Pinterest = (Button) view.findViewById(R.id.pinterestbutton);
			btn_Pinterest.setTag(pinterestCode);
			btn_Pinterest.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}
				
				}
			});
			btn_Pinterest.setBackgroundResource(pinterestIcon);
			

			
			// The layout id says whatsapp while the code passed in is whatappCode; the tag and
			// therefore the reported type come from the code.
			Button btn_whatsapp = (Button) view.findViewById(R.id.whatsappbutton);
			btn_whatsapp.setTag(whatappCode);
			btn_whatsapp.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}
				
				}
			});
			btn_whatsapp.setBackgroundResource(whatappIcon);
			
			
			
			
			// Wired the same way with the link code.
			Button btn_link = (Button) view.findViewById(R.id.linkbutton);
			btn_link.setTag(linkCode);
			btn_link.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}
				
				}
			});			
			btn_link.setBackgroundResource(linkIcon);
			
			

			
			
			// Wired the same way with the twitter code.
			Button twitter_link = (Button) view.findViewById(R.id.twitterbutton);
			twitter_link.setTag(twitterCode);
			twitter_link.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}		
				}
			});			
			twitter_link.setBackgroundResource(twitterIcon);
			
			
			
			
			// Looked up by the fbmessengerbutton id and tagged with the messenger code.
			Button messenger_link = (Button) view.findViewById(R.id.fbmessengerbutton);
			messenger_link.setTag(messengerCode);
			messenger_link.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}			
				}
			});			
			messenger_link.setBackgroundResource(messengerIcon);
			
			
			
			
			
			// Wired the same way with the facebook code.
			Button facebook_link = (Button) view.findViewById(R.id.facebookbutton);
			facebook_link.setTag(facebookCode);
			facebook_link.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}		
				}
			});			
			facebook_link.setBackgroundResource(facebookIcon);
			

			
			
			
			
			// Wired the same way with the message code.
			Button message_link = (Button) view.findViewById(R.id.messagebutton);
			message_link.setTag(messageCode);
			message_link.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}		
				}
			});			
			message_link.setBackgroundResource(messageIcon);
			
			
			
			
			
			
			// The last button; after it is wired, the method returns with all ten listeners
			// sharing one selection field.
			Button email_link = (Button) view.findViewById(R.id.emailbutton);
			email_link.setTag(emailCode);
			email_link.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCurSelectedItem != v) {
						if (mCurSelectedItem != null) {
							mCurSelectedItem.setSelected(false);
						}
						mCurSelectedItem = v;
					}
					v.setSelected(true);
					if (mCallback != null) {
						mCallback.onShareSelected(ShareType.parseByCode((String)v.getTag()));
					}		
				}
			});			
			email_link.setBackgroundResource(emailIcon);
			
		} catch (Resources.NotFoundException e) {
			// Only a missing resource is caught here and logged under TAG; the view is then left
			// partly built and nothing is rethrown.
			Log.e(TAG,e.getMessage());
		}
	}


}

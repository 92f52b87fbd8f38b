/*
 * Binds member rows from a cursor with the columns _id, server_id, name, number, avatar and
 * avatar_url. Each row highlights the first match of a filter string in the name and number, and
 * shows the avatar from the stored blob or loads it from a URL. When the menu index is 1, each row
 * shows a checkbox. A click toggles a CheckItem in an in-memory list keyed by _id, then reports
 * through OnCheckAllListener whether the checked count equals the cursor's row count. setCheckAll
 * fills that list from every cursor row or empties it, then redraws. CheckItem is Parcelable, so
 * the list from getCheckedList can be put into an Intent or Bundle.
 */
package com.teldavel.smartpalm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavel.smartpalm.R;

import java.util.ArrayList;

public class SelectedMembersListAdapter extends CursorAdapter{
	private Context mContext;
	private RoundedBitmapDisplayer mDisplayer;
	private int mMenuIndex;
	/**
	 * Filter text from setFilterParams; it is used only for highlighting here, and null or empty
	 * turns highlighting off.
	 */
	private String mParams;
	private boolean mCheckAll = false;
    private OnCheckAllListener mCheckAllListener;
    private DisplayImageOptions mOptions;
    /**
     * The selection state is kept apart from the cursor, keyed by _id; bindView reads it to
     * restore each recycled checkbox.
     */
    private ArrayList<CheckItem> mCheckedList = new ArrayList<CheckItem>();
    
    /**
     * index becomes mMenuIndex; only the value 1 makes checkboxes appear and become clickable.
     */
    public SelectedMembersListAdapter(Context context, Cursor c,boolean autoRequery,int index){
    	super(context, c, autoRequery);
    	mContext = context;
    	mDisplayer = new RoundedBitmapDisplayer(-1, 3, -1);
    	mMenuIndex = index;
    	mOptions = getImageOptions(mDisplayer);
    }

	
	public void setOnCheckAllListener(OnCheckAllListener listener) {
	    mCheckAllListener = listener;
	}
	
	public interface OnCheckAllListener {
		void onCheckAll(boolean bCheckAll);
	}
	
	
	
	
	
	
	@Override
	public void bindView(View view, Context context, final Cursor c) {
           // An IllegalStateException from any step is printed, and the rest of that row's binding
           // is skipped.
           try{
		  final TextView mTvID = (TextView)view.findViewById(R.id.member_id);       
	      final TextView mTvName  = (TextView)view.findViewById(R.id.contact_name);	
	      final TextView mTvNumber = (TextView)view.findViewById(R.id.phone_number);
	      
	              final int id =  c.getInt(c.getColumnIndex("_id"));
	             final long  serverId = c.getLong(c.getColumnIndex("server_id"));
				  String name =  c.getString(c.getColumnIndex("name"));
				  String phoneNum =  c.getString(c.getColumnIndex("number"));
	             
				if (!TextUtils.isEmpty(name)) {			 
					 if(!TextUtils.isEmpty(mParams)&&name.contains(mParams)){
						 SpannableStringBuilder fontStyleBuilderName = new SpannableStringBuilder(name);
						    // Only the first occurrence is coloured: the name "Anna" with the
						    // filter "n" colours the span from index 1 up to, but not including,
						    // index 2.
						    int firstIndex = name.indexOf(mParams);
						    int lastIndex = firstIndex + mParams.length();
	                        fontStyleBuilderName.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange)),firstIndex, lastIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		  
	                        mTvName.setText(fontStyleBuilderName);
					}else{
							mTvName.setText(name);
					      }
				    
				} else {
					mTvName.setText(R.string.default_member_name);
				}
				
				// Cleared first because an empty number leaves the text unset, and a recycled row
				// would otherwise keep the previous member's number.
				mTvNumber.setText("");
				if(!TextUtils.isEmpty(phoneNum)){
					  if(!TextUtils.isEmpty(mParams)&&phoneNum.contains(mParams)){
				 		SpannableStringBuilder fontStyleBuilderNumber = new SpannableStringBuilder(phoneNum);
				        int firstIndex = phoneNum.indexOf(mParams);
					    int lastIndex = firstIndex + mParams.length();
	                    fontStyleBuilderNumber.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.light_blue)),firstIndex, lastIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
	                    mTvNumber.setText(fontStyleBuilderNumber);
					}else{
						mTvNumber.setText(phoneNum);
					  }
					
				}
			
			  mTvID.setText(""+id);
			  
			   final ImageView imageView = (ImageView)view.findViewById(R.id.member_photo);
				byte[] thumb = c.getBlob(c.getColumnIndex("avatar"));
				// Cancels any pending URL load for this recycled ImageView, so a late download for
				// an earlier row cannot overwrite the blob avatar or the default image set below.
				ImageLoader.getInstance().cancelDisplayTask(imageView);
				if (thumb != null) {
					Bitmap photo = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
					// Uses the same rounded displayer as the URL path, so blob and downloaded
					// avatars look alike.
					mDisplayer.display(photo, imageView, null);
				} else {
					String imgUrl = c.getString(c.getColumnIndex("avatar_url"));
					if(TextUtils.isEmpty(imgUrl)){
						  imageView.setImageResource(R.drawable.ic_member_photo_default);
					  }else{
						   ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions);
					      }
				}
			            
			 final CheckBox mCheck = (CheckBox)view.findViewById(R.id.check_contact);
				
			 if(mMenuIndex == 1)
			  {
				   mCheck.setVisibility(View.VISIBLE);
				
			       // A new listener is attached on each bind and captures this row's values.
			       // Because setChecked toggles by id, the CheckItem built here is stored only
			       // when that id was not yet checked.
			       mCheck.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							  CheckItem ci = new CheckItem();
				               ci.setId(id);
				               ci.setServerId(serverId);
				               ci.setName(name);
				               ci.setNumber(phoneNum);
				               setChecked(ci);
							
							// The outcome depends only on how many items are checked compared with
							// the cursor's row count.
							if(bCheckAll(c)){
							  mCheckAll = true;	
							  }else{
								mCheckAll = false;
							   }
					
							mCheckAllListener.onCheckAll(mCheckAll);
						}
					});
			       
	               // Set after the listener is attached; CheckBox.setChecked does not fire the
	               // click listener, so restoring the state doesn't toggle the list.
	               mCheck.setChecked(bChecked(id));
			 
			 
		     }else{
		    	 mCheck.setVisibility(View.GONE);
		     }
	  }catch(IllegalStateException e){
		  e.printStackTrace();
	  }
	}
	
	

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		final View convertView = LayoutInflater.from(mContext).inflate(R.layout.member_selected_item,parent,false);
		return convertView;
		
	}  
	
	public void setFilterParams(String params){
		mParams = params;
	}
	
    /**
     * Compares sizes only: a cursor of 3 rows with 3 checked items gives true.
     */
    private boolean bCheckAll(final Cursor c){
    	int count = c.getCount();
    	
    	 if(count == mCheckedList.size())
    		     return true;
    		
    	 
    	 return false;
    }
          
    /**
     * Empties the list, then, when the flag is true, walks every cursor row and adds one CheckItem
     * per row, so 5 rows give 5 items in cursor order. The OnCheckAllListener is not called from
     * here.
     */
    public void setCheckAll(boolean bCheckAll){
    	mCheckAll = bCheckAll;
    	mCheckedList.clear();
    	
    	if(mCheckAll){
    		final Cursor c = getCursor();
    		for(int i = 0; i<c.getCount();i++){
    			
    			c.moveToPosition(i);
    			int id =  c.getInt(c.getColumnIndex("_id"));
    			long serverId = c.getLong(c.getColumnIndex("server_id"));
				String name =  c.getString(c.getColumnIndex("name"));
				String phoneNum =  c.getString(c.getColumnIndex("number"));
			     
				
				  CheckItem ci = new CheckItem();
		               ci.setId(id);
		               ci.setServerId(serverId);
		               ci.setName(name);
		               ci.setNumber(phoneNum);
				      addCheckItem(ci);
    		       }
    	   }
    	
    	this.notifyDataSetChanged();
    }
    
       /**
        * Holds one member's row values. The Parcel constructor reads the fields in the order
        * writeToParcel writes them (int id, long serverId, name, number), and the two must stay in
        * step.
        */
       public static class CheckItem implements Parcelable {
    	
    	    private int id;
    	    private long serverId;
    	    private String name;
    	    
    	    
    	
    		public int getId() {
				return id;
			}
			public void setId(int id) {
				this.id = id;
			}
			
			public long getServerId() {
				return serverId;
			}
			public void setServerId(long serverId) {
				this.serverId = serverId;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getNumber() {
				return number;
			}
			public void setNumber(String number) {
				this.number = number;
			}
			private String number;
    	
			public CheckItem(){
				
			}
				private CheckItem(Parcel in) {  
					id = in.readInt();
					
					serverId = in.readLong();
					
					name = in.readString();  
		            number = in.readString();  
		        }  

		        @Override  
		        public int describeContents() {  
		            return 0;  
		        }  
		  
		        @Override  
		        public void writeToParcel(Parcel dest, int flags) {  
		            dest.writeInt(id);
		            dest.writeLong(serverId);
		            dest.writeString(name);
		            dest.writeString(number);  
		        }  
		  
		        public static final Parcelable.Creator<CheckItem> CREATOR = new Parcelable.Creator<CheckItem>() {  
		            @Override  
		            public CheckItem createFromParcel(Parcel in) {  
		                return new CheckItem(in);  
		            }  
		  
		            @Override  
		            public CheckItem[] newArray(int size) {  
		                return new CheckItem[size];  
		            }  
		        };  
		    }  
           
       /**
        * Linear search by id; it stops at the first match.
        */
       private boolean bChecked(int id){
    	   boolean bChecked =false;
    	   for(int i = 0;i<mCheckedList.size();i++){
    		   CheckItem ci = mCheckedList.get(i);
    		   if(ci.getId() == id){
    			    bChecked = true;
    			    break;
       		     }
    	   }
    	   
    	  return bChecked; 
       }
       
       public void addCheckItem(CheckItem ci){
    	   mCheckedList.add(ci);
       }
       
   	   /**
   	    * Toggles the item: if an item with the same id exists, the first one is removed; otherwise
   	    * ci is appended. Only the id is compared, so ci's other fields play no part in a removal.
   	    */
   	   public void setChecked(CheckItem ci){
   		
   		  boolean exist = false;
   		  int index = -1;
   		
   	    	for(int i=0;i<mCheckedList.size();i++){
   	    		CheckItem checkItem = mCheckedList.get(i);
   	    		if(checkItem.getId() == ci.getId()){
   	    			index = i;
   	    			exist = true;
   	    		    break;
   	    	     }
   	    	}
   	    	
   	    	if(exist)
   	    		   mCheckedList.remove(index);
   	    	else
   	    		   mCheckedList.add(ci);
   	    	
   	    	
   	       
    }
   	   
   	   /**
   	    * Returns the live list, so a caller's changes alter what bindView shows on the next
   	    * redraw.
   	    */
   	   public ArrayList<CheckItem> getCheckedList(){
   		    return mCheckedList;   	       
   	        }
   	   
   	    /**
   	     * The default member drawable covers loading, an empty URL and failure; results are cached
   	     * in memory and on disc and drawn through the given rounded displayer.
   	     */
   	    private DisplayImageOptions getImageOptions(RoundedBitmapDisplayer displayer) {
			DisplayImageOptions mOptionsPortrait = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_member_photo_default)
					.showImageForEmptyUri(R.drawable.ic_member_photo_default)
					.showImageOnFail(R.drawable.ic_member_photo_default)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(displayer).build();
			return mOptionsPortrait;
	   }
   	   
    
}

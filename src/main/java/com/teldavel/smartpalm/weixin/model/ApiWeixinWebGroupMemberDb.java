/*
 * Stores the members of each group as rows in a content provider table, keyed by group_id and
 * member_id, and reads them back as WXWebGroupMember objects. Writes go through one ContentValues
 * builder and reads go through one cursor parser, so the column names in the two must match. The
 * bulk add replaces a group's whole membership: it deletes the old rows first, then inserts the
 * new ones in batches. The query methods swallow exceptions and may return null.
 */
package com.teldavel.smartpalm.weixin.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper.GroupMemberColumns;
import com.teldavel.smartpalm.weixin.entity.WXWebGroupMember;

import java.util.ArrayList;
import java.util.List;

public class ApiWeixinWebGroupMemberDb {

	private Context mContext;

	public ApiWeixinWebGroupMemberDb(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Inserts only when getWebGroupMember finds no row for this member in this group. An existing
	 * row is left as it is, not updated with the new values.
	 */
	public void addGroupMember(WXWebGroupMember groupMember, long groupId) {
		WXWebGroupMember model = getWebGroupMember(groupMember.getMemberId(), groupId);
		if(model == null) {
			ContentResolver resolver = mContext.getContentResolver();
			ContentValues values = wxWebGroupMember2ContentValue(groupMember, groupId);
			resolver.insert(GroupMemberColumns.CONTENT_URI, values);
		}
	}

	public void addGroupMembers(List<WXWebGroupMember> groupMembers, long groupId) {
		if(groupMembers != null) {
			// Clears the group first so that the list replaces its membership. A null list leaves
			// the stored rows untouched. An empty list empties the group and then applies an empty
			// batch.
			deleteGroupMembers(groupId);
			int i = 0;
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for(WXWebGroupMember groupMember : groupMembers) {				
				ContentProviderOperation operation = ContentProviderOperation.newInsert(GroupMemberColumns.CONTENT_URI)
				.withValues(wxWebGroupMember2ContentValue(groupMember, groupId)).build();
				operations.add(operation);
				i++;
				// Flushes once the counter passes 400, which is every 401 operations. For example,
				// 1000 members give batches of 401 and 401, then 198 in the final applyBatch. The
				// finally block clears the list even when the batch fails, so those failed inserts
				// are dropped rather than retried.
				if (i > 400) {
					try {
						// The authority string must name the provider that serves
						// GroupMemberColumns.CONTENT_URI. Otherwise the batch is routed elsewhere.
						mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operations);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					} finally {
						operations.clear();
						i = 0;
					}
				}
			}
			try {
				mContext.getContentResolver().applyBatch("com.teldavel.smartpalm", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	public WXWebGroupMember getWebGroupMember(long memberId, long groupId) {
		WXWebGroupMember groupMember = null;
		Cursor cur = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			// Only the first matching row is parsed. The result is null when nothing matches or
			// the query throws.
			cur = resolver.query(GroupMemberColumns.CONTENT_URI, null, "member_id = ? AND group_id = ?", 
						new String[] { String.valueOf(memberId), String.valueOf(groupId) }, null);
			if(cur != null && cur.moveToFirst()) {
				groupMember = new WXWebGroupMember();
				parserCursor2WXWebGroupMember(cur, groupMember);
			}
		} catch(Exception e) {
		} finally {
			if(cur != null) cur.close();
		}
		return groupMember;
	}

	public List<WXWebGroupMember> getWebGroupMembers(long groupId) {
		// Stays null if the cursor is null or an exception occurs before the list is built.
		// Otherwise, no matching rows give an empty list.
		List<WXWebGroupMember> groupMembers = null;
		Cursor cur = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			cur = resolver.query(GroupMemberColumns.CONTENT_URI, null, "group_id = ?", new String[] { String.valueOf(groupId) }, null);
			if (cur != null) {
				groupMembers = new ArrayList<WXWebGroupMember>();
				while (cur.moveToNext()) {
					WXWebGroupMember groupMember = new WXWebGroupMember();
					parserCursor2WXWebGroupMember(cur, groupMember);
					groupMembers.add(groupMember);
				}
			}
		} catch(Exception e) {
		} finally {
			if(cur != null) cur.close();
		}
		return groupMembers;
	}
	
	/**查询群主、管理员*/
	public List<WXWebGroupMember> getGroupLeaders(long groupId, long personId) {
		List<WXWebGroupMember> groupMembers = null;
		Cursor cur = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			// Picks rows with a nonzero role_code and excludes personId, so the caller never
			// appears in its own result.
			cur = resolver.query(GroupMemberColumns.CONTENT_URI, null, "group_id = ? AND member_id <> ? AND role_code <> 0", 
					new String[] { String.valueOf(groupId), String.valueOf(personId) }, null);
			if (cur != null) {
				groupMembers = new ArrayList<WXWebGroupMember>();
				while (cur.moveToNext()) {
					WXWebGroupMember groupMember = new WXWebGroupMember();
					parserCursor2WXWebGroupMember(cur, groupMember);
					groupMembers.add(groupMember);
				}
			}
		} catch(Exception e) {
		} finally {
			if(cur != null) cur.close();
		}
		return groupMembers;
	}

	public void updateGroupMemberStatus(long groupId, long memberId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Updates only an existing row. If the member is not stored for this group, nothing
		// changes and no row is created.
		mContext.getContentResolver().update(GroupMemberColumns.CONTENT_URI, values, "group_id = ? AND member_id = ?", new String[] { String.valueOf(groupId), String.valueOf(memberId) });
	}

	public int deleteGroupMember(long groupId, long memberId) {
		// Returns the number of rows deleted, which is 0 when the member was not in the group.
		return mContext.getContentResolver().delete(GroupMemberColumns.CONTENT_URI, "group_id = ? AND member_id = ?", new String[] { String.valueOf(groupId), String.valueOf(memberId) });
	}
	
	/**删除群组成员*/
	public void deleteGroupMembers(long groupId) {
		mContext.getContentResolver().delete(GroupMemberColumns.CONTENT_URI, "group_id = ?", new String[] {String.valueOf(groupId)});
	}

	public void clearGroupMembers() {
		// A null selection deletes every row of every group.
		mContext.getContentResolver().delete(GroupMemberColumns.CONTENT_URI, null, null);
	}

	private ContentValues wxWebGroupMember2ContentValue(WXWebGroupMember groupMember, long groupId) {
		// Falls back to the nick name when the member name is null or empty. For example, a member
		// name of "" with a nick name of "Bob" stores "Bob" in member_name.
		String memberName = TextUtils.isEmpty(groupMember.getMemberName()) ? groupMember.getNickName() : groupMember.getMemberName();
		
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("member_id", groupMember.getMemberId());
		values.put("member_name", memberName);
		values.put("nick_name", groupMember.getNickName());
		values.put("avatar", groupMember.getAvatar());
		values.put("status", groupMember.getStatus());
		values.put("role_code", groupMember.getRoleCode());
		values.put("role", groupMember.getRole());
		
		values.put("principal_id", groupMember.getPrincipalId());
		values.put("open_id", groupMember.getOpenId());
		return values;
	}

	private void parserCursor2WXWebGroupMember(Cursor cur, WXWebGroupMember groupMember) {
		// The queries pass a null projection, so every column written above is present. group_id
		// is not read back into the object.
		groupMember.setMemberId(cur.getLong(cur.getColumnIndex("member_id")));
		groupMember.setMemberName(cur.getString(cur.getColumnIndex("member_name")));
		groupMember.setNickName(cur.getString(cur.getColumnIndex("nick_name")));

		groupMember.setStatus(cur.getInt(cur.getColumnIndex("status")));
		groupMember.setAvatar(cur.getString(cur.getColumnIndex("avatar")));
		groupMember.setRoleCode(cur.getInt(cur.getColumnIndex("role_code")));
		groupMember.setRole(cur.getString(cur.getColumnIndex("role")));
		
		groupMember.setPrincipalId(cur.getLong(cur.getColumnIndex("principal_id")));
		groupMember.setOpenId(cur.getString(cur.getColumnIndex("open_id")));
	}
}

/*
 * Caches a four-level place hierarchy (province, city, area, town) through the app's content
 * provider and reads it back as ApiPlaceGet.Place objects. Each add method converts its list to
 * ContentValues, deletes the rows it replaces, then bulk-inserts the new ones. The province method
 * replaces the whole table, while the city, area and town methods replace only the children of one
 * parent ID. The get methods filter on those same parent-ID columns, so a level can be read back
 * only under the parent ID it was stored with, and deleteAddress empties all four tables.
 */
package com.teldavel.smartpalm.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teldavel.smartpalm.net.api.ApiPlaceGet;
import com.teldavel.smartpalm.provider.SmartPalmDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ApiAddressDb {
	/**
	 * Used only to reach the ContentResolver; every read and write goes through the provider URIs
	 * defined in SmartPalmDatabaseHelper.
	 */
	private Context mContext;

	public ApiAddressDb(Context context) {
		mContext=context;
	}

	/**
	 * 添加省份数据
	 * @param list 省份集合
	 */
	public void addProvinceList(List<ApiPlaceGet.Place> list){
		// A null or empty list returns before the delete, so the cached provinces are kept rather
		// than wiped, and the table is cleared only when there is data to replace it.
		if (list != null && list.size() != 0) {
			ContentValues[] contentValues = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ApiPlaceGet.Place item = list.get(i);
				ContentValues contentValue = new ContentValues();
				contentValue.put("province_id",item.getId());
				contentValue.put("province_name",item.getName());
				// Written as a long here, but getProvinceList reads it back with getInt.
				contentValue.put("jblm_province_id",Long.valueOf(item.getJblmId()));
				contentValues[i] = contentValue;
			}

			// 清空表
			mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ChinaProvinceColumns.CONTENT_URI,null,null);

			// 插入数据
			mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.ChinaProvinceColumns.CONTENT_URI,contentValues);
		}
	}

	/**
	 * 添加城市数据
	 * @param list 城市集合
	 */
	public void addCityList(List<ApiPlaceGet.Place> list, String provinceId){
		// Only cities whose province_id equals provinceId are deleted, so cities cached for other
		// provinces survive a refresh of this one; a null or empty list leaves this province's
		// cities untouched.
		if (list != null && list.size() != 0) {
			ContentValues[] contentValues = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ApiPlaceGet.Place item = list.get(i);
				ContentValues contentValue = new ContentValues();
				contentValue.put("city_id", item.getId());
				contentValue.put("city_name", item.getName());
				// The parent ID comes from the argument, not from the Place items, so getCityList
				// must be called with the same string for these rows to be found.
				contentValue.put("province_id", provinceId);
				contentValue.put("jblm_city_id",Long.valueOf(item.getJblmId()));
				contentValues[i] = contentValue;
			}

			// 清空该省份下的城市数据
			mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ChinaCityColumns.CONTENT_URI, "province_id = ?", new String[] { provinceId });

			// 插入数据
			mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.ChinaCityColumns.CONTENT_URI,contentValues);
		}
	}

	/**
	 * 添加区县数据
	 * @param list 区县集合
	 */
	public void addAreaList(List<ApiPlaceGet.Place> list, String cityId){
		// Same replace-by-parent pattern as addCityList, keyed on city_id; areas of other cities
		// are not deleted.
		if (list != null && list.size() != 0) {
			ContentValues[] contentValues = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ApiPlaceGet.Place item = list.get(i);
				ContentValues contentValue = new ContentValues();
				contentValue.put("area_id", item.getId());
				contentValue.put("area_name", item.getName());
				contentValue.put("city_id", cityId);
				contentValue.put("jblm_area_id",Long.valueOf(item.getJblmId()));
				contentValues[i] = contentValue;
			}

			// 清空该城市下的区县数据
			mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ChinaAreaColumns.CONTENT_URI, "city_id = ?", new String[] { cityId});

			// 插入数据
			mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.ChinaAreaColumns.CONTENT_URI, contentValues);
		}
	}

	/**
	 * 添加街道数据
	 * @param list 街道集合
	 */
	public void addTownList(List<ApiPlaceGet.Place> list, String areaId){
		// Same replace-by-parent pattern, keyed on area_id; a null or empty list keeps the
		// existing towns of that area.
		if (list != null && list.size() != 0) {
			ContentValues[] contentValues = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ApiPlaceGet.Place item = list.get(i);
				ContentValues contentValue = new ContentValues();
				contentValue.put("town_id",item.getId());
				contentValue.put("town_name",item.getName());
				contentValue.put("area_id", areaId);
				contentValue.put("jblm_town_id",Long.valueOf(item.getJblmId()));
				contentValues[i] = contentValue;
			}

			// 清空该区县下的街道数据
			mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ChinaTownColumns.CONTENT_URI, "area_id = ?", new String[] { areaId });

			// 插入数据
			mContext.getContentResolver().bulkInsert(SmartPalmDatabaseHelper.ChinaTownColumns.CONTENT_URI, contentValues);
		}
	}

	/**
	 * 获取全部的省份集合
	 */
	public List<ApiPlaceGet.Place> getProvinceList(){
		// Returns null when the query throws or the provider gives no cursor, an empty list when
		// the table has no rows, and otherwise every row in the provider's default order, since no
		// sort order is passed; the finally block closes the cursor on every path.
		Cursor cursor = null;
		List<ApiPlaceGet.Place> provinces = null;
		try{
			cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.ChinaProvinceColumns.CONTENT_URI, null, null, null, null);
			if(cursor != null) {
				provinces = new ArrayList<>();
				while (cursor.moveToNext()){
					ApiPlaceGet.Place item = new ApiPlaceGet.Place();
					item.setId(cursor.getString(cursor.getColumnIndex("province_id")));
					item.setName(cursor.getString(cursor.getColumnIndex("province_name")));
					// The column was written as a Long by addProvinceList and is read here with
					// getInt.
					item.setJblmId(cursor.getInt(cursor.getColumnIndex("jblm_province_id")));
					provinces.add(item);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(cursor != null) cursor.close();
		}
		return provinces;
	}

	/**
	 * 获取市对应的集合
	 * @param provinceId 省份ID
	 */
	public List<ApiPlaceGet.Place> getCityList(String provinceId){
		// Same null-versus-empty contract as getProvinceList; provinceId is passed as a bound
		// argument to the province_id filter, so it must match the string given to addCityList.
		List<ApiPlaceGet.Place> list=null;
        Cursor cursor = null;
		try {
            cursor = mContext.getContentResolver().query(SmartPalmDatabaseHelper.ChinaCityColumns.CONTENT_URI, null, "province_id = ?", new String[]{provinceId}, null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ApiPlaceGet.Place item = new ApiPlaceGet.Place();
                    item.setId(cursor.getString(cursor.getColumnIndex("city_id")));
                    item.setName(cursor.getString(cursor.getColumnIndex("city_name")));
                    item.setJblmId(cursor.getInt(cursor.getColumnIndex("jblm_city_id")));
                    list.add(item);
                }
            }
        }catch (Exception e){
		    e.printStackTrace();
        }finally {
		    if(cursor!=null)
		    	cursor.close();
        }

		return list;
	}

	/**
	 * 获取县对应的集合
	 * @param cityId 城市ID
	 */
	public List<ApiPlaceGet.Place> getAreaList(String cityId){
		// Same contract, filtered on city_id; areas stored under a different city ID string are
		// not returned.
		List<ApiPlaceGet.Place> list=null;
        Cursor cursor= null;
		try{
             cursor= mContext.getContentResolver().query(SmartPalmDatabaseHelper.ChinaAreaColumns.CONTENT_URI, null, "city_id = ?", new String[] { cityId }, null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ApiPlaceGet.Place item = new ApiPlaceGet.Place();
                    item.setId(cursor.getString(cursor.getColumnIndex("area_id")));
                    item.setName(cursor.getString(cursor.getColumnIndex("area_name")));
                    item.setJblmId(cursor.getInt(cursor.getColumnIndex("jblm_area_id")));
                    list.add(item);
                }
            }
        }catch (Exception e){
		    e.printStackTrace();
        }finally {
		    if(cursor != null)
		    	cursor.close();
        }

		return list;
	}

	/**
	 * 获取街道对应的集合
	 * @param areaId 区县ID
	 */
	public List<ApiPlaceGet.Place> getTownList(String areaId){
		// Same contract, filtered on area_id, matching the areaId passed to addTownList.
		List<ApiPlaceGet.Place> list=null;
		Cursor cursor = null;
		try{
             cursor= mContext.getContentResolver().query(SmartPalmDatabaseHelper.ChinaTownColumns.CONTENT_URI, null, "area_id = ?", new String[] { areaId }, null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ApiPlaceGet.Place item = new ApiPlaceGet.Place();
                    item.setId(cursor.getString(cursor.getColumnIndex("town_id")));
                    item.setName(cursor.getString(cursor.getColumnIndex("town_name")));
                    item.setJblmId(cursor.getInt(cursor.getColumnIndex("jblm_town_id")));
                    list.add(item);
                }
            }
        } catch (Exception e){
			e.printStackTrace();
        }finally {
		    if(cursor!=null)
		    	cursor.close();
        }

		return list;
	}

	/**
	 * 清空全部数据
	 */
	public void deleteAddress(){
		// Four independent deletes with no filter, so afterwards the list getters return empty
		// lists until new data is added.
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ChinaProvinceColumns.CONTENT_URI, null,null);
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ChinaCityColumns.CONTENT_URI, null,null);
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ChinaAreaColumns.CONTENT_URI, null,null);
		mContext.getContentResolver().delete(SmartPalmDatabaseHelper.ChinaTownColumns.CONTENT_URI, null,null);
	}
}

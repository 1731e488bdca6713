/*
 * Answers read queries against a bundled SQLite file for crafts, level details, areas and the
 * second- and third-level groupings under them, turning cursor rows into bean objects. One shared
 * instance comes from getInstance. It keeps reusable result lists and lazily filled maps, so the
 * area and level groupings are read from the database only while their cache is empty. When a
 * query fails with a corruption error whose message contains the malformed-image text,
 * sqlDBMalformedFlow recopies the database from a raw resource and the query reruns itself, up to
 * three times across the whole instance. Card data does not come from SQL: it is parsed with
 * Jackson from JSON, either pushed in as a map or read from a file on external storage, into a
 * static list.
 */
package com.ralmeto.tosguide.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.ralmeto.tosguide.R;
import com.ralmeto.tosguide.bean.Card;
import com.ralmeto.tosguide.bean.Craft;
import com.ralmeto.tosguide.bean.LevelInfo;
import com.ralmeto.tosguide.db.table.TableCraft;
import com.ralmeto.tosguide.entity.Area;
import com.ralmeto.tosguide.entity.LevelSecondInfo;
import com.ralmeto.tosguide.entity.LevelThirdInfo;
import com.ralmeto.tosguide.utils.CommonUtils;
import com.ralmeto.tosguide.utils.DBUtils;
import com.ralmeto.tosguide.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper{
	
	public static final String TABLE_NAME_LEVEL_SECOND = "level_second";
	
	public static final String TABLE_NAME_LEVEL_THIRD = "level_third";
	
	public static final String TABLE_NAME_AREA = "area";
	
	public static final String DBNAME = "tos_new_other.sqlite";
	public static final int DB_VERSION = 2;
	public static final String DB_FOLDER = "/data/data/com.ralmeto.tosguide/databases/";
	public static final String DB_FULL_PATH = DB_FOLDER+DBNAME;
	
	/**
	 * Shared by every query method and never reset, so after the third malformed-image error no
	 * method recopies the database again.
	 */
	private int copyDBCount;
	/**
	 * Matched as a substring of the corruption exception's message to decide whether a recopy and
	 * retry is attempted.
	 */
	private static final String MSG_SQLDB_MALFORMED = "database disk image is malformed";
	
	private Context context;
	
	/**
	 * Caches filled on first successful read: areaList, second-level lists keyed by area name, and
	 * third-level lists keyed by owning second-level name.
	 */
	private ArrayList<Area> areaList= new ArrayList<Area>();
	
	private HashMap<String, ArrayList<LevelSecondInfo>> secondLevelMap = new HashMap<String, ArrayList<LevelSecondInfo>>();
	
	private HashMap<String,ArrayList<LevelThirdInfo>> thirdLevelListMap = new HashMap<String,ArrayList<LevelThirdInfo>>();
	
	/**
	 * Each query clears and refills this same list and returns it, so a list a caller got earlier
	 * changes on the next call.
	 */
	private ArrayList<Craft> craftList;
	
	private ArrayList<LevelInfo> levelInfos;
	
	private static ArrayList<Card> realTimeCards;
	
	/**
	 * Static and replaced wholesale by notifyDataHasChange or adapterCardJson rather than appended
	 * to.
	 */
	private TypeReference cardRef;
	
	private static DBHelper instance;
	
	private static ObjectMapper mapper;
	
	private static ObjectReader cardReader;
	
	/**
	 * Only the first call builds the instance, so later contexts are ignored, and whether
	 * DBErrorHandler is installed depends on which overload ran first.
	 */
	public static synchronized DBHelper getInstance(Context context){
		if(instance==null){
			instance = new DBHelper(context);
		}
		return instance;
	}
	
	/**
	 * The flag's value is not read; creating the instance through this overload is what attaches
	 * DBErrorHandler.
	 */
	public static synchronized DBHelper getInstance(Context context,boolean checkSQLFlag){
		if(instance==null){
			instance = new DBHelper(context,checkSQLFlag);
		}
		return instance;
	}
	
	public DBHelper(Context context) {
		super(context, DBNAME, null, DB_VERSION);
		this.context = context;
		init();
	}
	
	public DBHelper(Context context,boolean checkSQLFlag) {
		super(context, DBNAME, null, DB_VERSION,new DBErrorHandler(context));
		this.context = context;
		init();
	}
	
	/**
	 * Every constructor call rebuilds the static mapper and cardReader, so constructing another
	 * DBHelper replaces the ones the singleton uses.
	 */
	private void init(){
		mapper = new ObjectMapper();
		// Lets JSON objects carrying fields that Card lacks still deserialize instead of throwing.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        cardRef = new TypeReference<List<Card>>() {};
        cardReader=mapper.readerFor(cardRef);
    	craftList = new ArrayList<Craft>();
    	levelInfos = new ArrayList<LevelInfo>();
    	realTimeCards = new ArrayList<Card>();
	}
	
	/**
	 * Exact match on the levelName column in whichever table the caller names. On a
	 * malformed-image error it recopies and calls itself, and that inner call clears and refills
	 * the same levelInfos list, so this frame returns the retried rows. Once the three attempts
	 * are used up, it returns whatever rows were added before the error.
	 */
	public ArrayList<LevelInfo> queryLevelInfo(String levelTableName,String levelName) {
		this.levelInfos.clear();
		String whereClause = "levelName = ?";
		String[] whereArgs = {String.valueOf(levelName)};
		Cursor c = null;
		try{			
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(levelTableName, null, whereClause, whereArgs, null, null, null);
			LevelInfo info;
			while(c.moveToNext()){
				info = dataToLevelInfoBean(c);
				this.levelInfos.add(info);
			}
		}catch(SQLiteDatabaseCorruptException e){
			String errorMsg = e.getMessage();
			if(errorMsg!=null){
				if(errorMsg.indexOf(MSG_SQLDB_MALFORMED)!=-1){
					copyDBCount++;
					if(copyDBCount<=3){
						sqlDBMalformedFlow();
						this.queryLevelInfo(levelTableName, levelName);
					}
				}
			}			
		}catch(Exception e){
			LogUtils.d(this, "query levelInfo error:%1$s",e);
		}finally{
			if(c!=null && !c.isClosed()) c.close();
			
		}
		return this.levelInfos;
	}
	
	public ArrayList<LevelInfo> queryLevelInfoByLike(String levelTableName,String levelName) {
		this.levelInfos.clear();
		// Builds a prefix pattern: "1-2" becomes "1-2%", which matches "1-2" and "1-20". Any % or
		// _ inside levelName also acts as a LIKE wildcard.
		String likeCriteria = String.format("%1$s%2$s", levelName,"%");
		String whereClause = "levelName like ?";
		String[] whereArgs = {likeCriteria};
		LogUtils.d(this, "by like:%1$s",whereClause);
		Cursor c = null;
		try{			
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(levelTableName, null, whereClause, whereArgs, null, null, null);
			LevelInfo info;
			while(c.moveToNext()){
				info = dataToLevelInfoBean(c);
				this.levelInfos.add(info);
			}
		}catch(SQLiteDatabaseCorruptException e){
			String errorMsg = e.getMessage();
			if(errorMsg!=null){
				if(errorMsg.indexOf(MSG_SQLDB_MALFORMED)!=-1){
					copyDBCount++;
					if(copyDBCount<=3){
						sqlDBMalformedFlow();
						this.queryLevelInfoByLike(levelTableName, levelName);
					}
				}
			}			
		}catch(Exception e){
			LogUtils.d(this, "query levelInfo error:%1$s",e);
		}finally{
			if(c!=null && !c.isClosed()) c.close();
			
		}
		return this.levelInfos;
	}
	
	@Override
	public void close(){
		SQLiteDatabase readableDatabase = getReadableDatabase();
		if(readableDatabase!=null && readableDatabase.isOpen()){
			readableDatabase.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Reads by the fixed column positions defined in LevelInfo, so the table's column order must
	 * match those constants. Every value, counts included, is read as a string.
	 */
	private LevelInfo dataToLevelInfoBean(Cursor c) {
		LevelInfo info = new LevelInfo();
		info.setLevelName(c.getString(LevelInfo.IDX_LEVEL_NAME));
		info.setBossNum(c.getString(LevelInfo.IDX_BOSS_NUM));
		info.setLevelDesc(c.getString(LevelInfo.IDX_LEVEL_DESC));
		info.setRoundName(c.getString(LevelInfo.IDX_ROUND_NAME));
		info.setRoundExtraDesc(c.getString(LevelInfo.IDX_ROUND_EXTRA_DESC));
		info.setMonsterNum(c.getString(LevelInfo.IDX_MONSTER_NUM));
		info.setMonsterDesc(c.getString(LevelInfo.IDX_MONSTER_DESC));
		return info;
	}
	
	/**
	 * Passing -1 for a limit or type leaves that filter out. orderBy is used as the ORDER BY text.
	 * Non-corruption exceptions are not caught here, so they reach the caller after the cursor is
	 * closed.
	 */
	public ArrayList<Craft> queryCraft(int propertyLimit, int ethnicityLimit,int craftType,String orderBy){
		this.craftList.clear();
		Cursor c = null;
		try{			
			SQLiteDatabase db = getReadableDatabase();
			c = db.query("craft", null, this.getCraftSelection(propertyLimit, ethnicityLimit,craftType), null, null, null, orderBy, null);
		
			int currentNum=0;
			while(c.moveToNext()){
				// Read only for the debug log below.
				currentNum = c.getInt(TableCraft.IDX_ICON_NUMBER);
				Craft craft = dataToCraftBean(c);
				// For example, "abc.jpg" is looked up as "abc". A result of 0 makes the row be
				// skipped, so this method can return fewer crafts than queryAllCraft.
				int iconId = CommonUtils.name2ResId(craft.getIconName().replace(".jpg", ""));
				// skip crafts without a bundled icon
				if(iconId==0){
					continue;
				}
				LogUtils.d(this, "craft number:%1$s", currentNum);
				this.craftList.add(craft);
			}
		}catch(SQLiteDatabaseCorruptException e){
			String errorMsg = e.getMessage();
			if(errorMsg!=null){
				if(errorMsg.indexOf(MSG_SQLDB_MALFORMED)!=-1){
					copyDBCount++;
					if(copyDBCount<=3){
						sqlDBMalformedFlow();
						this.queryCraft(propertyLimit, ethnicityLimit, craftType,orderBy);
					}
				}
			}			
		}finally{
			if(c!=null && !c.isClosed()){
				c.close();
			}
		}		
		
		return this.craftList;
	}
	
	/**
	 * Ints are formatted straight into the clause, so no selection args are needed. For example,
	 * craftType=2, propertyLimit=-1, ethnicityLimit=5 gives "craft_type = 2 AND ethnicity_limit =
	 * 5 AND ", which is trimmed to "craft_type = 2 AND ethnicity_limit = 5 ". With all three at -1
	 * the clause is "1=1" and every row matches.
	 */
	private String getCraftSelection(int propertyLimit, int ethnicityLimit,int craftType){
		StringBuffer selectionBuffer = new StringBuffer();

		if(craftType!=-1){
			selectionBuffer.append(String.format("%1$s = %2$s AND ", "craft_type",craftType));
		}
		
		if(propertyLimit!=-1){
			selectionBuffer.append(String.format("%1$s = %2$s AND ", "property_limit",propertyLimit));
		}
		
		if(ethnicityLimit!=-1) {
			selectionBuffer.append(String.format("%1$s = %2$s AND ", "ethnicity_limit",ethnicityLimit));
		}
		
		if(selectionBuffer.length()==0){
			selectionBuffer.append("1=1");
		}else{			
			// drop the trailing "AND "
			selectionBuffer.setLength(selectionBuffer.length()-4);			
		}
		LogUtils.d(this, "龍刻最後的sql:%1$s", selectionBuffer.toString());
		return selectionBuffer.toString();
	}
	
	/**
	 * Returns the first row whose number matches, or null when none matches. It also returns null
	 * after the retry budget is spent or when a corruption message lacks the malformed text.
	 */
	public Craft queryCraftByNum(int num){
		Craft craft = null;
		SQLiteDatabase db;
		String selectClause = "number = ?";
		String[] selectArgs = {String.valueOf(num)};
		Cursor c=null;
		try{
			db = getReadableDatabase();
			c = db.query("craft", null, selectClause, selectArgs, null, null, null);
			if(c.moveToFirst()){
				craft = dataToCraftBean(c);
			}
			
		}catch(SQLiteDatabaseCorruptException e){
			String errorMsg = e.getMessage();
			if(errorMsg!=null){
				if(errorMsg.indexOf(MSG_SQLDB_MALFORMED)!=-1){
					copyDBCount++;
					if(copyDBCount<=3){
						sqlDBMalformedFlow();
						return this.queryCraftByNum(num);
					}
					return null;
				}
			}			
		}finally{
			if(c!=null && !c.isClosed()){
				c.close();
			}	
		}
		return craft;		
	}
	
	/**
	 * Uses a fresh local list, so unlike queryCraft its result is not shared between calls. It
	 * applies no filter and does not skip rows that lack an icon.
	 */
	public ArrayList<Craft> queryAllCraft(){
		ArrayList<Craft> craftList = new ArrayList<Craft>();
		SQLiteDatabase db;
		String selectClause = null;
		String[] selectArgs = null;
		Cursor c=null;
		try{			
			db = getReadableDatabase();
			c = db.query("craft", null, selectClause, selectArgs, null, null, null);
			while(c.moveToNext()){
				craftList.add(dataToCraftBean(c));
			}
			
		}catch(SQLiteDatabaseCorruptException e){
			String errorMsg = e.getMessage();
			if(errorMsg!=null){
				if(errorMsg.indexOf(MSG_SQLDB_MALFORMED)!=-1){
					copyDBCount++;
					if(copyDBCount<=3){
						sqlDBMalformedFlow();
						return this.queryAllCraft();
					}
					return craftList;
				}
			}			
		}catch(Exception e){
			LogUtils.d(this, "select craft error:%1$s",e);
		}finally{
			if(c!=null && !c.isClosed()){
				c.close();
			}	
		}
		return craftList;
	}
	
	/**
	 * Column positions come from TableCraft and must match the craft table's layout.
	 */
	private Craft dataToCraftBean(Cursor c){
		Craft craft = new Craft();
		craft.setIconName(c.getString(TableCraft.IDX_ICON_NAME));
		craft.setIconNumber(c.getInt(TableCraft.IDX_ICON_NUMBER));
		craft.setStarCount(c.getInt(TableCraft.IDX_STAR_COUNT));
		craft.setName(c.getString(TableCraft.IDX_NAME));
		craft.setCraftType(c.getInt(TableCraft.IDX_CRAFT_TYPE));
		craft.setPropertyLimit(c.getInt(TableCraft.IDX_PROPERTY_LIMIT));
		craft.setEthnicityLimit(c.getInt(TableCraft.IDX_ETHNICITY_LIMIT));
		craft.setEnergyCondition(c.getString(TableCraft.IDX_ENERGY_CONDITION));
		craft.setSkillDesc(c.getString(TableCraft.IDX_SKILL_DESC));
		craft.setActCondition(c.getString(TableCraft.IDX_ACT_CONDITION));
		craft.setSource(c.getString(TableCraft.IDX_SOURCE));
		return craft;
	}

	/**
	 * data must be a Map or the cast throws. Its "card" entry is read as a string holding a JSON
	 * array of cards. If the key is missing, getString throws after the list was already cleared,
	 * leaving no cards.
	 */
	public void notifyDataHasChange(Object data) throws Exception{
		if(realTimeCards==null){
    		realTimeCards = new ArrayList<Card>();
    	}
    	realTimeCards.clear();
    	Map<String,Object> jsonMap = (Map)data;
    	JSONObject jsonObj = new JSONObject(jsonMap);
		String cardJson = jsonObj.getString("card");
		if(cardJson!=null){
			// Replaces the static list with a new one built by cardReader rather than filling the
			// cleared list.
			realTimeCards = cardReader.readValue(cardJson);
    	}
	}
	
	/**
	 * If the file is absent, the existing cards are left untouched. If parsing fails, the
	 * exception is only logged and the list stays cleared, so callers see zero cards.
	 */
	public void adapterCardJson() throws Exception{
		File cardFile = new File(Environment.getExternalStorageDirectory()+"/.tosguide/card.json");
		if(!cardFile.exists()){
			return;
		}
		if(realTimeCards==null){
			realTimeCards = new ArrayList<Card>();
    	}
    	realTimeCards.clear();
    	long start = System.currentTimeMillis();
    	try {
    		realTimeCards = (ArrayList) mapper.readValue(cardFile, cardRef);
			LogUtils.d(this, "處理時間:%1$s",(System.currentTimeMillis()-start));
		}  catch(Exception e){
			LogUtils.d(this, "ex:%1$s",e);			
		}  	

	}
	
	
	
	
	/**
	 * Cached once it holds rows. If the table is empty or the query throws, the list stays empty
	 * and the next call queries again.
	 */
	public ArrayList<Area> getAreas(){
		if(!this.areaList.isEmpty()){
			return this.areaList;
		}
		this.areaList.clear();
		Cursor c = null;
		try{			
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(TABLE_NAME_AREA, null, "", null, null, null, null,null);
			String areaName,areaIconName;
			Area area;
			while(c.moveToNext()){
				// Column 0 is the area name and column 1 is its icon name.
				areaName = c.getString(0);
				areaIconName = c.getString(1);
				area = new Area(areaName,areaIconName);
				this.areaList.add(area);
			}
		}catch(Exception e){
			LogUtils.d(this, "area query error:%1$s",e);
		}
		return this.areaList;
	}
	
	/**
	 * Builds the grouping for every area on the first call and then just looks up the key. An area
	 * with no rows, or an unknown key, gives null.
	 */
	public ArrayList<LevelSecondInfo> getSecondLevelsMap(String areaKey){
		if(!this.secondLevelMap.isEmpty()){
			return this.secondLevelMap.get(areaKey);
		}
		this.secondLevelMap.clear();
		createSecondLevelData();
		return this.secondLevelMap.get(areaKey);
	}
	
	/**
	 * Column 0 is the level name, 1 the level type and 2 the area name used as the grouping key.
	 * Rows for the same area are appended to one list in cursor order.
	 */
	private void createSecondLevelData() {
		Cursor c = null;
		try{			
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(TABLE_NAME_LEVEL_SECOND, null, null, null, null, null, null,null);
			String levelName;
			int levelType;
			String areaName;
			LevelSecondInfo info;
			while(c.moveToNext()){
				levelName = c.getString(0);
				levelType = c.getInt(1);
				areaName = c.getString(2);
				info = new LevelSecondInfo(levelName,levelType,areaName);
				ArrayList<LevelSecondInfo> infoList = this.secondLevelMap.get(areaName);
				if(infoList==null){
					infoList = new ArrayList<LevelSecondInfo>();
				}
				infoList.add(info);
				this.secondLevelMap.put(areaName, infoList);
			}
		}catch(Exception e){
			LogUtils.d(this, "second level query error:%1$s",e);
		}
		
	}
	
	/**
	 * Returns the live cached map itself, so changes made by the caller alter what
	 * getSecondLevelsMap later returns.
	 */
	public HashMap<String, ArrayList<LevelSecondInfo>> getAllSecondLevelMap(){
		if(!this.secondLevelMap.isEmpty()){
			return this.secondLevelMap;
		}
		this.secondLevelMap.clear();
		createSecondLevelData();
		return this.secondLevelMap;
	}
	
	/**
	 * Lookup is by column 4 (the owning second level's name). The map is built once, and unknown
	 * keys return null.
	 */
	public ArrayList<LevelThirdInfo> getThirdLevelsMap(String secondLevelName){
		if(!this.thirdLevelListMap.isEmpty()){
			return this.thirdLevelListMap.get(secondLevelName);
		}
		this.thirdLevelListMap.clear();
		
		Cursor c = null;
		try{			
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(TABLE_NAME_LEVEL_THIRD, null, null, null, null, null, null,null);
			String levelDisplayName;
			String levelCode;
			String levelIconName;
			int levelType;
			String ownerLevelName;
			LevelThirdInfo info;
			while(c.moveToNext()){
				levelDisplayName = c.getString(0);
				levelCode = c.getString(1);
				levelIconName = c.getString(2);
				levelType = c.getInt(3);
				ownerLevelName = c.getString(4);
				info = new LevelThirdInfo(levelDisplayName,levelCode,levelIconName,levelType,ownerLevelName);
				// Get-or-create grouping: two rows whose owner is "X" end up in one list, in the
				// order the cursor returned them.
				ArrayList<LevelThirdInfo> infoList = this.thirdLevelListMap.get(ownerLevelName);
				if(infoList==null){
					infoList = new ArrayList<LevelThirdInfo>();
				}
				infoList.add(info);
				this.thirdLevelListMap.put(ownerLevelName, infoList);
			}
		}catch(Exception e){
			LogUtils.d(this, "third level query error:%1$s",e);
		}
		return this.thirdLevelListMap.get(secondLevelName);
	}
	
	/**
	 * Overwrites the database file at the path from getDatabasePath with the R.raw.tos_new
	 * resource. A failure is only logged, so the caller still retries and may hit the error again,
	 * using another of its three attempts.
	 */
	private void sqlDBMalformedFlow(){
		try{
			Resources res = this.context.getResources();
			if(res!=null){
				DBUtils.updateDBFromAPP(res, R.raw.tos_new,this.context.getDatabasePath(DBNAME).getPath());
			}
		}catch(Exception e){			
			LogUtils.d(this, "db損毀流程處理失敗,ex:%1$s", e.getMessage());
		}
	}
	
	
    /**
     * Attached only by the two-argument constructor. SQLite calls onCorruption when it detects a
     * damaged file, and this handler copies the same raw resource over it without counting against
     * copyDBCount.
     */
    public static class DBErrorHandler implements DatabaseErrorHandler {
        private final Context ctx;
        /**
        * Constructor
        * @param ctx calling Context
         */
        public DBErrorHandler(Context ctx)
        {
           this.ctx = ctx;
        }
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
        	LogUtils.d(this, "db出錯了!!");
        	Resources res = this.ctx.getResources();
			if(res!=null){		
				try {
					DBUtils.updateDBFromAPP(res, R.raw.tos_new,this.ctx.getDatabasePath(DBNAME).getPath());	
					LogUtils.d(this, "copy db!!!!!!");
				} catch (Exception e) {
					LogUtils.d(this, "copy db 也失敗!");
				}
			}
        }
	}
    
}

/*
 * Keeps a per-phone-number JSON file of saved subtitle entries in /JuJu/ under the app's external
 * files directory, shaped as {"subtitle":[...]} with each entry holding ct1, ct2, pos and six
 * strings c1 to e3. addItem, ifSubtitleExist and both removeSubtitle methods make sure the file
 * exists, read it whole through readLocalJsonToString, match entries on all six strings and write
 * the whole array back, with new entries placed at index 0. For entries with nonzero ct1,
 * getDataOfMyEnshrine takes the text from getSystemSubtitle, and addSystemSbttContentInLocalFile
 * uses that to refill the file when such an entry's strings cannot be read, after which the caller
 * retries. Most parse failures reset the file to an empty list, and the shared fields status and
 * rebuildingFile limit addItem to one retry after such a reset.
 */
package com.pelnoren.subtitle;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class EnshrinedSbttAdmin {
	/**
	 * Set in the constructor from the phone number; the leading dot makes it a hidden file on
	 * Unix-like file systems.
	 */
	private String mFileName = "";
	/**
	 * Checked by addItem only before inserting a new entry, so at most 150 entries get there
	 * through addItem; moving an existing duplicate to the front does not count against it.
	 */
	private final int maxItems = 150;
	private Activity activity;
	/**
	 * Result of the current addItem call; cleared to 0 at its start unless a rebuild retry is
	 * running. The failure paths of ifSubtitleExist and removeSubtitle(MySubTitle) also set
	 * REBUILD here, but the next addItem clears it.
	 */
	private int status = 0;
	/**
	 * True only during addItem's retry after a reset, so that retry keeps status at REBUILD and
	 * cannot start a second reset-and-retry.
	 */
	private boolean rebuildingFile = false;
	/**
	 * addItem returns ADD_SUCCESS, FULL or REBUILD.
	 */
	public static final int ADD_SUCCESS = 5000;
	public static final int ADD_EXIST = 5001;
	public static final int REBUILD = 5002;
	public static final int ERROR = 5009;
	public static final int EMPTY = 5010;
	public static final int FULL = 5011;
	
	/**
	 * The activity supplies getExternalFilesDir on every file access.
	 */
	public EnshrinedSbttAdmin(Activity a, String regPhoneNum) {
		mFileName = "."+regPhoneNum+"_juju_sbtt_3img.txt";
		activity = a;
	}
	
	/**
	 * Returns true if the file already existed, false if it was just written as an empty list; the
	 * callers here ignore the result.
	 */
	public boolean createJsonFileIfNotExist() {
		boolean flag = false;// false, need to create file
        File mFileFolder = new File(activity.getExternalFilesDir(null), "/JuJu/"); 
        if(!mFileFolder.exists()) {
        	// mkdir creates only the last directory level, /JuJu itself.
        	mFileFolder.mkdir();
        }
        File file = new File(mFileFolder, mFileName);
        if (file.exists()) {
        	flag = true;
        } else {
        	createJsonFile();
        	flag = false;
        }
        return flag;
	}
	
	/**
	 * Overwrites any existing file, which is how the failure paths discard a damaged file. Errors
	 * while writing are swallowed.
	 */
	public void createJsonFile() {
        File mFileFolder = new File(activity.getExternalFilesDir(null), "/JuJu/"); 
        if(!mFileFolder.exists()) {
        	mFileFolder.mkdir();
        }
        File file = new File(mFileFolder, mFileName);
        PrintStream out = null;
        try {
        	//构造json空文件
        	JSONArray jsonArray = new JSONArray();
        	String subtitle = new JSONStringer().object()
        			.key("subtitle").value(jsonArray)
        			.endObject().toString();
        	out = new PrintStream(new FileOutputStream(file));
        	out.print(subtitle);
        } catch (Exception e) {
        } finally {
        	if (out!=null) {
        		out.close();
        	}
        }
	}
	
	/**
	 * Saves mst at the front of the list. An identical entry is moved to the front instead of
	 * added twice, and a list already at maxItems refuses new entries.
	 */
	public int addItem(MySubTitle mst) {
		//在新起点的前面添加数据
		if (!rebuildingFile) {
			// Skipped during the rebuild retry so the REBUILD set before it survives to the final
			// check.
			status = 0;
		}
		//确保文件存在
		createJsonFileIfNotExist();
		
		File mFileFolder = new File(activity.getExternalFilesDir(null), "/JuJu/"); 
        File file = new File(mFileFolder, mFileName);
        
		// A read failure recreates the file but still returns the unparsed initial result, so the
		// parse below can fail and send control to the reset path.
		String result = readLocalJsonToString();
        try {
        	JSONObject jsonObj = new JSONObject(result);
			JSONArray jsArray = (JSONArray)jsonObj.get("subtitle");
			int length = jsArray.length();
			if(length!=0) {
				//判断重复
				boolean judged = false;//是否判断过
				boolean repeat = false;
				int currp = -1;
				// Stops at the first entry whose six strings all equal mst's; currp then holds its
				// index.
				while (currp<jsArray.length()-1 && !judged) {
					currp++;
					JSONObject jsOjt = jsArray.getJSONObject(currp);
					
					// Both branches compare the same six strings. A string missing from a ct1 == 0
					// entry throws to the outer catch, which empties the file, while a failure on
					// a system entry rewrites the file from the built-in sets and retries.
					if (jsOjt.getInt("ct1")==0) {
						//对比c1
						String C1 = jsOjt.getString("c1");
						if(C1.equals(mst.strC1)) {
							//对比e1
							String E1 = jsOjt.getString("e1");
							if(E1.equals(mst.strE1)) {
								//对比c2
								String C2 = jsOjt.getString("c2");
								if (C2.equals(mst.strC2)) {
									//对比e2
									String E2 = jsOjt.getString("e2");
									if (E2.equals(mst.strE2)) {
										//对比c3
										String C3 = jsOjt.getString("c3");
										if (C3.equals(mst.strC3)) {
											//对比e3
											String E3 = jsOjt.getString("e3");
											if (E3.equals(mst.strE3)) {
												judged = true;
												repeat = true;
											}
										}
									}
								}
							}
						}
					} else {
						// The retry's return value becomes this call's result.
						try {
							//对比c1
							String C1 = jsOjt.getString("c1");
							if(C1.equals(mst.strC1)) {
								//对比e1
								String E1 = jsOjt.getString("e1");
								if(E1.equals(mst.strE1)) {
									//对比c2
									String C2 = jsOjt.getString("c2");
									if (C2.equals(mst.strC2)) {
										//对比e2
										String E2 = jsOjt.getString("e2");
										if (E2.equals(mst.strE2)) {
											//对比c3
											String C3 = jsOjt.getString("c3");
											if (C3.equals(mst.strC3)) {
												//对比e3
												String E3 = jsOjt.getString("e3");
												if (E3.equals(mst.strE3)) {
													judged = true;
													repeat = true;
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
							//修改数据源
							addSystemSbttContentInLocalFile();
							//重复调用
							return addItem(mst);
						}
					}
				}
				// When no match was found, the loop ran to the end and currp equals length - 1.
				if (!repeat) {
					// A list already holding 150 entries is refused.
					if (length >= maxItems) {
						return FULL;
					}
					//在起始段增加数据(效率不高)
					for(int i=jsArray.length()-1;i>=0;i--) {
		                JSONObject jo = jsArray.getJSONObject(i);
		                jsArray.put(i+1, jo);
		            }
					// Both branches store the same nine fields, so system entries also carry their
					// strings in the file.
					if (mst.catalog1 == 0) {
						JSONObject newJsOjt = new JSONObject();
						newJsOjt.put("ct1", mst.catalog1);
						newJsOjt.put("ct2", mst.catalog2);
						newJsOjt.put("pos", mst.position);
						newJsOjt.put("c1", mst.strC1);
						newJsOjt.put("e1", mst.strE1);
						newJsOjt.put("c2", mst.strC2);
						newJsOjt.put("e2", mst.strE2);
						newJsOjt.put("c3", mst.strC3);
						newJsOjt.put("e3", mst.strE3);
						jsArray.put(0, newJsOjt);
					} else {
						JSONObject newJsOjt = new JSONObject();
						newJsOjt.put("ct1", mst.catalog1);
						newJsOjt.put("ct2", mst.catalog2);
						newJsOjt.put("pos", mst.position);
						newJsOjt.put("c1", mst.strC1);
						newJsOjt.put("e1", mst.strE1);
						newJsOjt.put("c2", mst.strC2);
						newJsOjt.put("e2", mst.strE2);
						newJsOjt.put("c3", mst.strC3);
						newJsOjt.put("e3", mst.strE3);
						jsArray.put(0, newJsOjt);
					}
					
					//写入文件
					String subtitle = new JSONStringer().object()
							.key("subtitle").value(jsArray)
							.endObject().toString();
					// A failed open leaves the file unchanged, yet the call still reports
					// ADD_SUCCESS.
					PrintStream out = null;
		        	try {
						out = new PrintStream(new FileOutputStream(file));
						out.print(subtitle);
					} catch (FileNotFoundException e) {
					} finally {
						if (out!=null) {
							out.close();
						}
					}
				} else {
					//优化重复句子的位置
					if (currp !=0) {
						// Shifts only entries before the match, overwriting the duplicate's slot
						// so the length stays the same. Example: [A,B,C] with C matching at 2
						// gives [A,A,B], then [new,A,B].
						int newLocalP = currp;
						//在起始段增加数据(效率不高)
						for(int i=newLocalP-1;i>=0;i--) {
			                JSONObject jo = jsArray.getJSONObject(i);
			                jsArray.put(i+1, jo);
			            }
						if (mst.catalog1 == 0) {
							JSONObject newJsOjt = new JSONObject();
							newJsOjt.put("ct1", mst.catalog1);
							newJsOjt.put("ct2", mst.catalog2);
							newJsOjt.put("pos", mst.position);
							newJsOjt.put("c1", mst.strC1);
							newJsOjt.put("e1", mst.strE1);
							newJsOjt.put("c2", mst.strC2);
							newJsOjt.put("e2", mst.strE2);
							newJsOjt.put("c3", mst.strC3);
							newJsOjt.put("e3", mst.strE3);
							jsArray.put(0, newJsOjt);
						} else {
							JSONObject newJsOjt = new JSONObject();
							newJsOjt.put("ct1", mst.catalog1);
							newJsOjt.put("ct2", mst.catalog2);
							newJsOjt.put("pos", mst.position);
							newJsOjt.put("c1", mst.strC1);
							newJsOjt.put("e1", mst.strE1);
							newJsOjt.put("c2", mst.strC2);
							newJsOjt.put("e2", mst.strE2);
							newJsOjt.put("c3", mst.strC3);
							newJsOjt.put("e3", mst.strE3);
							jsArray.put(0, newJsOjt);
						}
						//写入文件
						String subtitle = new JSONStringer().object()
								.key("subtitle").value(jsArray)
								.endObject().toString();
						PrintStream out = null;
			        	try {
							out = new PrintStream(new FileOutputStream(file));
							out.print(subtitle);
						} catch (FileNotFoundException e) {
						} finally {
							if (out!=null) {
								out.close();
							}
						}
					} else {
						// The match is already first, so nothing moves. A system entry is replaced
						// with mst's fields, a ct1 == 0 entry is kept as stored, and the file is
						// rewritten in both cases.
						JSONObject newSt = new JSONObject();
						newSt.put("ct1", mst.catalog1);
						newSt.put("ct2", mst.catalog2);
						newSt.put("pos", mst.position);
						newSt.put("c1", mst.strC1);
						newSt.put("e1", mst.strE1);
						newSt.put("c2", mst.strC2);
						newSt.put("e2", mst.strE2);
						newSt.put("c3", mst.strC3);
						newSt.put("e3", mst.strE3);
						if (newSt.getInt("ct1")!=0) {
							jsArray.put(0, newSt);
						}
						//写入文件
						String subtitle = new JSONStringer().object()
								.key("subtitle").value(jsArray)
								.endObject().toString();
						PrintStream out = null;
			        	try {
							out = new PrintStream(new FileOutputStream(file));
							out.print(subtitle);
						} catch (FileNotFoundException e) {
						} finally {
							if (out!=null) {
								out.close();
							}
						}
					}
				}
			} else {
				//直接写入文件
				if (mst.catalog1 == 0) {
					JSONObject newJsOjt = new JSONObject();
					newJsOjt.put("ct1", mst.catalog1);
					newJsOjt.put("ct2", mst.catalog2);
					newJsOjt.put("pos", mst.position);
					newJsOjt.put("c1", mst.strC1);
					newJsOjt.put("e1", mst.strE1);
					newJsOjt.put("c2", mst.strC2);
					newJsOjt.put("e2", mst.strE2);
					newJsOjt.put("c3", mst.strC3);
					newJsOjt.put("e3", mst.strE3);
					jsArray.put(newJsOjt);
				} else {
					JSONObject newJsOjt = new JSONObject();
					newJsOjt.put("ct1", mst.catalog1);
					newJsOjt.put("ct2", mst.catalog2);
					newJsOjt.put("pos", mst.position);
					newJsOjt.put("c1", mst.strC1);
					newJsOjt.put("e1", mst.strE1);
					newJsOjt.put("c2", mst.strC2);
					newJsOjt.put("e2", mst.strE2);
					newJsOjt.put("c3", mst.strC3);
					newJsOjt.put("e3", mst.strE3);
					jsArray.put(newJsOjt);
				}
				//写入文件
				String subtitle = new JSONStringer().object()
						.key("subtitle").value(jsArray)
						.endObject().toString();
				PrintStream out = null;
	        	try {
					out = new PrintStream(new FileOutputStream(file));
					out.print(subtitle);
				} catch (FileNotFoundException e) {
				} finally {
					if (out!=null) {
						out.close();
					}
				}
			}
        } catch (Exception e) {
        	// Any other failure, including an unparseable file, empties the file and tries once
        	// to add mst alone. The recursive result is dropped and REBUILD is returned.
        	status = REBUILD;
        	Log.e("JsonError", "rebuild file");
        	createJsonFile();
        	if (!rebuildingFile) {
        		rebuildingFile = true;
        		addItem(mst);
        		rebuildingFile = false;
        		status = REBUILD;
        	}
        }
        // Reached after every normal path, whether added, moved or kept in place, so all of them
        // report ADD_SUCCESS.
        if (status != REBUILD) {
        	status = ADD_SUCCESS;
        }
        return status;
	}
	
	/**
	 * Returns true when a stored entry matches mst on all six strings. If the file cannot be
	 * parsed, it is reset and false is returned.
	 */
	public boolean ifSubtitleExist(MySubTitle mst) {
		boolean exist = false;
		//确保文件存在
		createJsonFileIfNotExist();
		String result = readLocalJsonToString();
        try {
        	JSONObject jsonObj = new JSONObject(result);
			JSONArray jsArray = (JSONArray)jsonObj.get("subtitle");
			int length = jsArray.length();
			if(length!=0) {
				//判断重复
				boolean judged = false;//是否判断过
				int currp = -1;
				while (currp<jsArray.length()-1 && !judged) {
					currp++;
					JSONObject jsOjt = jsArray.getJSONObject(currp);
					
					if (jsOjt.getInt("ct1")==0) {
						//对比c1
						String C1 = jsOjt.getString("c1");
						if(C1.equals(mst.strC1)) {
							//对比e1
							String E1 = jsOjt.getString("e1");
							if(E1.equals(mst.strE1)) {
								//对比c2
								String C2 = jsOjt.getString("c2");
								if (C2.equals(mst.strC2)) {
									//对比e2
									String E2 = jsOjt.getString("e2");
									if (E2.equals(mst.strE2)) {
										//对比c3
										String C3 = jsOjt.getString("c3");
										if (C3.equals(mst.strC3)) {
											//对比e3
											String E3 = jsOjt.getString("e3");
											if (E3.equals(mst.strE3)) {
												judged = true;
												exist = true;
											}
										}
									}
								}
							}
						}
					} else {
						try {
							//对比c1
							String C1 = jsOjt.getString("c1");
							if(C1.equals(mst.strC1)) {
								//对比e1
								String E1 = jsOjt.getString("e1");
								if(E1.equals(mst.strE1)) {
									//对比c2
									String C2 = jsOjt.getString("c2");
									if (C2.equals(mst.strC2)) {
										//对比e2
										String E2 = jsOjt.getString("e2");
										if (E2.equals(mst.strE2)) {
											//对比c3
											String C3 = jsOjt.getString("c3");
											if (C3.equals(mst.strC3)) {
												//对比e3
												String E3 = jsOjt.getString("e3");
												if (E3.equals(mst.strE3)) {
													judged = true;
													exist = true;
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
							//修改数据源
							addSystemSbttContentInLocalFile();
							// Retries on the rewritten file and returns that answer directly.
							exist = ifSubtitleExist(mst);
							return exist;
						}
					}
				}
			}
        } catch (Exception e) {
        	// Also sets the shared status, which only the next addItem call reads, after first
        	// clearing it.
        	status = REBUILD;
        	Log.e("JsonError", "rebuild file");
        	createJsonFile();
        	exist = false;
        }
		return exist;
	}
	
	/**
	 * Removes the first entry equal to mst on all six strings by copying every other entry into a
	 * new array. When there is no match or the list is empty, the file is not written.
	 */
	public void removeSubtitle(MySubTitle mst) {
		//移除指定数据
		//确保文件存在
		createJsonFileIfNotExist();
		
		File mFileFolder = new File(activity.getExternalFilesDir(null), "/JuJu/"); 
        File file = new File(mFileFolder, mFileName);
        
		String result = readLocalJsonToString();
        try {
        	JSONObject jsonObj = new JSONObject(result);
			JSONArray jsArray = (JSONArray)jsonObj.get("subtitle");
			if(jsArray.length()!=0) {
				//寻找对应的那个句子的position
				boolean judged = false;//是否判断过
				boolean repeat = false;
				int currp = -1;
				// Index of the match; it is only used when repeat is true, so the initial -1 is
				// never used as an index.
				int positionOfMyst = -1;
				while (currp<jsArray.length()-1 && !judged) {
					currp++;
					JSONObject jsOjt = jsArray.getJSONObject(currp);
					
					if (jsOjt.getInt("ct1")==0) {
						//对比c1
						String C1 = jsOjt.getString("c1");
						if(C1.equals(mst.strC1)) {
							//对比e1
							String E1 = jsOjt.getString("e1");
							if(E1.equals(mst.strE1)) {
								//对比c2
								String C2 = jsOjt.getString("c2");
								if (C2.equals(mst.strC2)) {
									//对比e2
									String E2 = jsOjt.getString("e2");
									if (E2.equals(mst.strE2)) {
										//对比c3
										String C3 = jsOjt.getString("c3");
										if (C3.equals(mst.strC3)) {
											//对比e3
											String E3 = jsOjt.getString("e3");
											if (E3.equals(mst.strE3)) {
												judged = true;
												repeat = true;
												positionOfMyst = currp;
											}
										}
									}
								}
							}
						}
					} else {
						try {
							//对比c1
							String C1 = jsOjt.getString("c1");
							if(C1.equals(mst.strC1)) {
								//对比e1
								String E1 = jsOjt.getString("e1");
								if(E1.equals(mst.strE1)) {
									//对比c2
									String C2 = jsOjt.getString("c2");
									if (C2.equals(mst.strC2)) {
										//对比e2
										String E2 = jsOjt.getString("e2");
										if (E2.equals(mst.strE2)) {
											//对比c3
											String C3 = jsOjt.getString("c3");
											if (C3.equals(mst.strC3)) {
												//对比e3
												String E3 = jsOjt.getString("e3");
												if (E3.equals(mst.strE3)) {
													judged = true;
													repeat = true;
													positionOfMyst = currp;
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
							//重建文件
							addSystemSbttContentInLocalFile();
							// Runs the removal again on the file refilled from the built-in sets.
							removeSubtitle(mst);
							return;
						}
					}
				}
				if (repeat) {
					//根据position,构建新的数组，并写入文件
					JSONArray newarray = new JSONArray();
					// Keeps the order of the remaining entries. Example: removing index 1 from
					// [A,B,C] writes [A,C].
					for (int j=0; j<jsArray.length(); j++) {
						if (j != positionOfMyst) {
							JSONObject jsId = jsArray.getJSONObject(j);
							newarray.put(jsId);
						}
					}
					//写入文件
					String subtitle = new JSONStringer().object()
							.key("subtitle").value(newarray)
							.endObject().toString();
					PrintStream out = null;
		        	try {
						out = new PrintStream(new FileOutputStream(file));
						out.print(subtitle);
					} catch (FileNotFoundException e) {
					} finally {
						if (out!=null) {
							out.close();
						}
					}
				} else {
					return;
				}
			} else {
				//空文件
				return;
			}
        } catch (Exception e) {
        	status = REBUILD;
        	Log.e("JsonError", "rebuild file");
        	createJsonFile();
        }
	}
	
	/**
	 * Removes the entry at a list index. An index outside 0 to length - 1 matches no j, so the
	 * file is rewritten with the same entries.
	 */
	public void removeSubtitle(int localPositionOfSubtitle) {
		//移除指定数据
		//确保文件存在
		createJsonFileIfNotExist();
		
		File mFileFolder = new File(activity.getExternalFilesDir(null), "/JuJu/"); 
        File file = new File(mFileFolder, mFileName);
        
		String result = readLocalJsonToString();
        try {
        	JSONObject jsonObj = new JSONObject(result);
			JSONArray oldarray = (JSONArray)jsonObj.get("subtitle");
			//根据position,构建新的数组，并写入文件
			JSONArray newarray = new JSONArray();
			for (int j=0; j<oldarray.length(); j++) {
				if (j != localPositionOfSubtitle) {
					JSONObject jsId = oldarray.getJSONObject(j);
					newarray.put(jsId);
				}
			}
			//写入文件
			String subtitle = new JSONStringer().object()
					.key("subtitle").value(newarray)
					.endObject().toString();
			PrintStream out = null;
        	try {
				out = new PrintStream(new FileOutputStream(file));
				out.print(subtitle);
			} catch (FileNotFoundException e) {
			} finally {
				if (out!=null) {
					out.close();
				}
			}
        } catch (Exception e) {
        	// Any parse or read failure leaves an empty list in the file.
        	createJsonFile();
        }
	}
	
	/**
	 * Builds the displayed list in file order, newest first. ct1 == 0 entries use their stored
	 * strings, and other entries are looked up in the built-in sets by ct1, ct2 and pos, so their
	 * stored strings are ignored.
	 */
	public ArrayList<MySubTitle> getDataOfMyEnshrine() {
		//读取本地文件内容到数据源，并返回
		ArrayList<MySubTitle> mSubtitleData = new ArrayList<MySubTitle>();
		// Unlike the other public methods, this one does not call createJsonFileIfNotExist first.
		// A missing file is recreated by readLocalJsonToString, and the failed parse lands in the
		// catch below.
		String result = readLocalJsonToString();
		try {
			JSONObject jsonObj = new JSONObject(result);
			JSONArray jsArray = (JSONArray)jsonObj.get("subtitle");
			if(jsArray.length()!=0) {
				for (int i=0; i<jsArray.length(); i++) {
					JSONObject jsOjt = jsArray.getJSONObject(i);
					//生成新的ListItem
					MySubTitle mSubtitleContent;
					if (jsOjt.getInt("ct1")==0) {
						// Catalog values are stored as 0, 0, 0 whatever the file holds for ct2 and
						// pos.
						mSubtitleContent = new MySubTitle(
								0,0,0,
								jsOjt.getString("c1"),
								jsOjt.getString("e1"),
								jsOjt.getString("c2"),
								jsOjt.getString("e2"),
								jsOjt.getString("c3"),
								jsOjt.getString("e3"),
								"");
					} else {
						// If ct1 is outside 1 to 4, getSystemSubtitle returns null and the list
						// gets a null element.
						mSubtitleContent = 
								getSystemSubtitle(
										jsOjt.getInt("ct1"), 
										jsOjt.getInt("ct2"), 
										jsOjt.getInt("pos")
										);
					}
					mSubtitleData.add(mSubtitleContent);
				}
				return mSubtitleData;
			} else {
				//空文件
				return mSubtitleData;
			}
		} catch (Exception e) {
			// After the reset the file holds an empty list, so an empty list is returned.
			createJsonFile();
			mSubtitleData = new ArrayList<MySubTitle>();
		}
		return mSubtitleData;
	}
	
	/**
	 * Rewrites the file from getDataOfMyEnshrine, so every system entry gains its current c1 to e3
	 * strings from the built-in sets and the retries in the callers can then compare them.
	 */
	private void addSystemSbttContentInLocalFile() {
		//首先构建MySubtitle字幕池
		//然后全部放入本地文件，新建文件，再将字幕池数据写入
		//确保文件存在
		File mFileFolder = new File(activity.getExternalFilesDir(null), "/JuJu/"); 
        if(!mFileFolder.exists()) {
        	mFileFolder.mkdir();
        }
        File file = new File(mFileFolder, mFileName);
        
        PrintStream out = null;
        try {
            //生成新的json文件,并写入数据
        	//读取系统字幕池文件
			ArrayList<MySubTitle> pool = getDataOfMyEnshrine();
			JSONArray jsArray = new JSONArray();
            for (MySubTitle mst : pool) {
            	JSONObject newJsOjt = new JSONObject();
            	newJsOjt.put("ct1", mst.catalog1);
            	newJsOjt.put("ct2", mst.catalog2);
            	newJsOjt.put("pos", mst.position);
				newJsOjt.put("c1", mst.strC1);
				newJsOjt.put("e1", mst.strE1);
				newJsOjt.put("c2", mst.strC2);
				newJsOjt.put("e2", mst.strE2);
				newJsOjt.put("c3", mst.strC3);
				newJsOjt.put("e3", mst.strE3);
				jsArray.put(newJsOjt);
			}
        	String newSubtitle = new JSONStringer().object()
    				.key("subtitle").value(jsArray)
    				.endObject().toString();
			out = new PrintStream(new FileOutputStream(file));
			out.print(newSubtitle);
		} catch (Exception e) {
			// Any failure, including a null element from the pool, leaves an empty list in the
			// file.
			createJsonFile();
		} finally {
			if (out!=null) {
				out.close();
			}
		}
	}
	
	/**
	 * Reads the whole file as UTF-8 text. On any error it recreates the file as an empty list and
	 * returns the initial result unchanged.
	 */
	private String readLocalJsonToString() {
		File mFileFolder = new File(activity.getExternalFilesDir(null), "/JuJu/"); 
        if(!mFileFolder.exists()) {
        	mFileFolder.mkdir();
        }
        File file = new File(mFileFolder, mFileName);
        String result = "";
        FileInputStream is = null;
        try {
			is = new FileInputStream(file);
			// Sizes the buffer from available() and fills it with a single read call.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			result = new String(buffer, "utf-8");
		} catch (Exception e) {
			//字符串返回为空
			createJsonFile();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
        
		return result;
	}
	
	/**
	 * Looks up a built-in subtitle: catalog1 1 to 4 picks the set, catalog2 is passed to
	 * getSubtitle, and position indexes the returned list. Any other catalog1 leaves result null.
	 */
	private MySubTitle getSystemSubtitle(int catalog1, int catalog2, int position) {
		MySubTitle result = null;
		switch(catalog1) {
        	case 1:
        		// A new set object is created for each lookup, so reading a list of n system
        		// entries builds n of them.
        		Film3Subtitle1 f3s1 = new Film3Subtitle1();
        		result = f3s1.getSubtitle(catalog2).get(position);
        		break;
        	case 2:
        		Film3Subtitle2 f3s2 = new Film3Subtitle2();
        		result = f3s2.getSubtitle(catalog2).get(position);
        		break;
        	case 3:
        		Film3Subtitle3 f3s3 = new Film3Subtitle3();
        		result = f3s3.getSubtitle(catalog2).get(position);
        		break;
        	case 4:
        		Film3Subtitle4 f3s4 = new Film3Subtitle4();
        		result = f3s4.getSubtitle(catalog2).get(position);
        		break;
		}
		// Also returns null when catalog1 matches no case, since result keeps its initial value.
		return result;
	}
}

/*
 * Supplies database connection settings for the current firm context from its cloud DB partition
 * record. When no record exists, it falls back to the parent provider's values. The record's JSON
 * is loaded on first use and then kept; while none is found, each call queries again.
 */
package com.inet.xportal.cloud.provider;

import com.inet.xportal.cloud.bo.CloudDBPartitionBO;
import com.inet.xportal.cloud.model.CloudDBPartition;
import com.inet.xportal.nosql.web.provider.NoSQLConfigProvider;
import com.inet.xportal.web.annotation.XPortalBigData;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@ApplicationContext(context="NoSQLDBPartition")
@XPortalBigData(context="cloud-db-partition")
public class NoSQLCloudDBProvider extends NoSQLConfigProvider {

	@Inject
	private CloudDBPartitionBO cloudDB;
	
	private JSONObject configure = null;

	private JSONObject loadCfg(){
		if (configure ==null){
			CloudDBPartition db = cloudDB.loadByFirmContext("MONGO_CLOUD_DB_PARTITION", getContext());
			if (db != null){
				configure = db.getConfigure();
			}
		}
		return configure;
	}
	
	@Override
	public String getHostname() {
		JSONObject configure = loadCfg();
		if (configure != null){
			String host = configure.getString("host");
			if (StringUtils.hasLength(host)) 
				return host;
		}
		
		// Reached when there is no record or its host is empty. Username, port and password get no
		// such empty-value fallback.
		return super.getHostname();
	}
	
	 
	@Override
	public String getPassword() {
		JSONObject configure = loadCfg();
		if (configure != null){
			String pass = configure.getString("password");
			if (StringUtils.hasLength(pass)){
				try{
					// Decrypted with Triple DES using the configured encryption key. If decryption
					// throws, the stored value is returned unchanged, so plain-text entries still
					// work; an empty value is returned as is.
					Object[] crypto = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
					return TrippleDesUtil.decrypt((Cipher)crypto[0], (SecretKey)crypto[1], pass);
				} catch (Exception e){
					// not decryptable: use the stored value as is
				}
			}
			return pass;
		}
		
		return super.getPassword();
	}
	

	@Override
	public int getPort() {
		JSONObject configure = loadCfg();
		if (configure != null){
			return configure.getInt("port");
		}
		
		return super.getPort();
	}
	
	
	@Override
	public String getUsername() {
		JSONObject configure = loadCfg();
		if (configure != null){
			return configure.getString("username");
		}
		
		return super.getUsername();
	}
}

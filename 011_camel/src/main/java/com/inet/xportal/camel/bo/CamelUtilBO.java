/*
 * Client for a remote camel transfer service. Each remote method first checks online(), then
 * builds a URL from the configured service root plus a transfer/ or firmservice/ segment. It fills
 * a fresh header map with firm keys when a firm profile is found, calls RestEasy3Util and maps the
 * JSON reply to model objects. The injected CloudCamelConfig supplies the service root, a fallback
 * key pair and the AES switch. Most failures are logged and turned into empty or null results, but
 * getwaySubmit and packageSubmit throw WebOSBOException. Each call needs its own header map
 * because camelPath writes the _apikey and _seckey entries into it.
 */
package com.inet.xportal.camel.bo;

import com.inet.xportal.camel.CamelConstant;
import com.inet.xportal.camel.data.DeliveryStatus;
import com.inet.xportal.camel.data.ProcessHistory;
import com.inet.xportal.camel.data.ReceiverReport;
import com.inet.xportal.camel.data.TransactionLog;
import com.inet.xportal.camel.data.UndeliveryPackage;
import com.inet.xportal.camel.model.BridgeAddress;
import com.inet.xportal.camel.model.DocumentMetadata;
import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.camel.provider.CloudCamelConfig;
import com.inet.xportal.camel.util.CamelUtil;
import com.inet.xportal.camel.util.CryptoUtil;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.RestEasy3Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named( "CamelUtilBO" )
public class CamelUtilBO
{
   private static final Logger logger = LoggerFactory.getLogger( CamelUtilBO.class );
   
   /**
    * Configuration bean looked up from the CamelConfig context. It supplies the root of every URL
    * built here, the target of the online() probe, the key pair and the AES toggle read by
    * cryptSubmit.
    */
   @ApplicationContext( context = "CamelConfig" )
   @Inject
   private CloudCamelConfig     camelCfgBO;
   
   /**
    * Provider camel key
    * @return
    */
   public String[] getCamelKey()
   {
      // Index 0 holds the configured api key and index 1 the secret. These are the configuration
      // values, not the per-firm keys that camelPath puts into headers.
      return new String[]{camelCfgBO.getApiKey(),camelCfgBO.getSecret()};
   }
   
   /**
    * Get prefix camel service path
    * @param headers
    * @return
    */
   public final String camelPath( Map<String, String> headers )
   {
      // Resolves the site bound to the current web context and passes the firm profile matched by
      // its firm context and cloud domain to the firm overload. With no site, or with no matching
      // firm, no key headers are added and only the base service root comes back.
      SiteBO siteBO = WebContext.INSTANCE.cache().getBean( SiteBO.class );
      SiteDataModel site = siteBO.loadByContext( WebContext.INSTANCE.cache().getWebContext() );
      if( site != null )
      {
         FirmProfileBO bo = WebContext.INSTANCE.cache().getBean( FirmProfileBO.class );
         return camelPath( bo.loadByDomain( site.getFirmContext(), site.getCloudDomain() ), headers );
      }
      return camelCfgBO.camelService();
   }
   
   /**
    * Return camel IDESK service path. To use secret key in the firm
    * @param firm
    * @param headers
    * @return
    */
   public final String camelPath( FirmProfileModel firm, Map<String, String> headers )
   {
      // The returned prefix is always the same configured root; only the headers change per firm.
      // Put overwrites any _apikey or _seckey the caller's map already held.
      if( firm != null )
      {
         logger.debug( "Headers: {}", firm.getCamelAPIKey() );
         headers.put( "_apikey", firm.getCamelAPIKey() );
         headers.put( "_seckey", firm.getSecretkey() );
      }
      return camelCfgBO.camelService();
   }

   /**
    * Get camel service path with key secret
    * @param headers
    * @param path with out prefix
    * @return
    */
   public final String camelServicePath( Map<String, String> headers, String path )
   {
      String prefixPath = camelPath( headers );
      logger.debug( "Get camel service path: {}", prefixPath );
      // Joins with exactly one slash. Example: a root of "svc" plus path package/upload gives
      // "svc/transfer/package/upload", and a root of "svc/" gives the same result.
      return prefixPath + ( prefixPath.endsWith( "/" ) ? "" : "/" ) + "transfer/" + path;
   }
   
   /**
    * Get camel service path with key secret
    * @param firm
    * @param headers
    * @param path
    * @return
    */
   public final String camelServicePath( FirmProfileModel firm, Map<String, String> headers, String path )
   {
      String prefixPath = camelPath( firm, headers );
      logger.debug( "Get camel service path: {}", prefixPath );
      return prefixPath + ( prefixPath.endsWith( "/" ) ? "" : "/" ) + "transfer/" + path;
   }
   
   /**
    * Get camel firm path
    * @param headers
    * @param path with out prefix
    * @return
    */
   public final String camelFirmPath( Map<String, String> headers, String path )
   {
      String prefixPath = camelPath( headers );
      logger.debug( "Get camel service path: {}", prefixPath );
      // Same join rule as the service path, but under firmservice/, so firm lookups go to a
      // different branch of the remote service than package transfers.
      return prefixPath + ( prefixPath.endsWith( "/" ) ? "" : "/" ) + "firmservice/" + path;
   }
   
   /**
    * Get camel service path with key secret
    * @param firm
    * @param headers
    * @param path
    * @return
    */
   public final String camelFirmPath( FirmProfileModel firm, Map<String, String> headers, String path )
   {
      String prefixPath = camelPath( firm, headers );
      logger.debug( "Get camel service path: {}", prefixPath );
      return prefixPath + ( prefixPath.endsWith( "/" ) ? "" : "/" ) + "firmservice/" + path;
   }
   
   /**
    * Load profile firm email & name
    * @param email
    * @return
    */
   public final FirmRegister loadFirm( String email )
   {
      // Being offline, a failed request and an unparseable reply all return the same empty
      // FirmRegister, never null.
      if( ! online() )
      {
         return new FirmRegister();
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelFirmPath( headers, "profile/" + email );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.getJson( url, headers );
         logger.debug( "Value :{}", original );
         return JSONUtils.toObject( original, FirmRegister.class );
      }
      catch( Throwable e )
      {
         logger.warn( "Load profile fail:{}", e );
      }
      return new FirmRegister();
   }
   
   /**
    * @param organId
    * @return
    */
   public final FirmRegister loadByOrganId( String organId )
   {
      // Same pattern as loadFirm, keyed by organisation id instead of email. Keys come from the
      // current site context.
      if( ! online() )
      {
         return new FirmRegister();
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelFirmPath( headers, "organization/" + organId );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.getJson( url, headers );
         logger.debug( "Value :{}", original );
         return JSONUtils.toObject( original, FirmRegister.class );
      }
      catch( Throwable e )
      {
         logger.warn( "Load profile fail:{}", e );
      }
      return new FirmRegister();
   }
   
   /**
    * Validate the register form. Check the duplicate information
    * @param firm
    * @return
    */
   public final FirmRegister registerVerify( FirmProfileModel firm )
   {
      // The firm supplies both the key headers and the request body. A null firm adds no headers,
      // then fails on getCamelAPIKey inside the try, and the catch turns that into an empty
      // FirmRegister.
      if( ! online() )
      {
         return new FirmRegister();
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( firm, headers, "profile/load" );
      logger.debug( "Service request : {}", url );
      try
      {
         // The body repeats the firm's key pair and organisation id. The reply is parsed back into
         // the same FirmRegister type.
         FirmRegister form = new FirmRegister();
         form.setApiKey( firm.getCamelAPIKey() );
         form.setSecret( firm.getSecretkey() );
         form.setOrganId( firm.getOrganiId() );
         String data = RestEasy3Util.postJson( url, headers, form );
         logger.debug( "Data return : {}", data );
         return JSONUtils.toObject( data, FirmRegister.class );
      }
      catch( Throwable e )
      {
         logger.warn( "Firm register fail:{}", e );
      }
      return new FirmRegister();
   }

   /**
    *  Send files to getway 
    * @param files
    * @param base
    * @param data
    * @return
    * @throws WebOSBOException
    */
   public List<DeliveryStatus> getwaySubmit( Map<String, File> files, AbstractBaseAction base, Map<String, Object> data ) throws WebOSBOException
   {
      // This method either returns the parsed list or throws. Offline, and again on any request
      // failure, it first records a CAMELSERVICE violation on the action so the caller can report
      // it.
      if( ! online() )
      {
         logger.error( "The camel server is not available" );
         base.getViolation()
            .add( new ViolationDTO( "CAMELSERVICE", "CAMELSERVICE", 1, "CAMELSERVICE_FAIL" ));
         throw new WebOSBOException( "Bad request!" );
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( headers, "package/upload" );
      logger.debug( "Request to server: {}", url );
      try
      {
         // Each call posts a new empty MultipartEntityBuilder, and the files map supplies the parts keyed
         // by field name.
         String instanceData = RestEasy3Util.postMultiPart( url, MultipartEntityBuilder.create(), files, headers );
         logger.debug( "Value :{}", instanceData );
         return JSONUtils.transfer( instanceData, DeliveryStatus.class );
      }
      catch( Throwable e )
      {
         logger.error( "The camel service {} fail! {}", url, e );
         base.getViolation()
         .add( new ViolationDTO( "CAMELSERVICE", "CAMELSERVICE", 1, "CAMELSERVICE_FAIL" ));
      }
      // Reached only after the catch has run, because the try returns on success.
      throw new WebOSBOException( "Bad request!" );
   }
   
   /**
    * Upload package to camel service
    * @param files
    * @return
    * @throws WebOSBOException
    */
   public List<DeliveryStatus> getwaySubmit( Map<String, File> files ) throws WebOSBOException
   {
      // Unlike the overload that takes an action, this one records no violation. A request failure
      // is rethrown as WebOSBOException wrapping the cause.
      if( ! online() )
      {
         logger.error( "The camel server is not available" );
         throw new WebOSBOException( "Bad request!" );
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( headers, "package/upload" );
      logger.debug( "Request to server: {}", url );
      try
      {
         String responseData = RestEasy3Util.postMultiPart( url, MultipartEntityBuilder.create(), files, headers );
         logger.debug( "Value :{}", responseData );
         return JSONUtils.transfer( responseData, DeliveryStatus.class );
      }
      catch( Throwable e )
      {
         logger.error( "The camel service {} fail! {}", url, e );
         throw new WebOSBOException( e );
      }
   }
   
   /**
    * Upload package and return packageID
    * @param files
    * @return
    * @throws WebOSBOException
    */
   public String packageSubmit( Map<String, File> files ) throws WebOSBOException
   {
      if( ! online() )
      {
         logger.error( "The camel server is not available" );
         throw new WebOSBOException( "Bad request!" );
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( headers, "package/upload" );
      logger.debug( "Request to server: {}", url );
      // Declared outside the try so the catch can log whatever raw reply was received before
      // parsing failed.
      String data = "";
      try
      {
         data = RestEasy3Util.postMultiPart( url, MultipartEntityBuilder.create(), files, headers );
         logger.debug( "Value :{}", data );
         // The pattern's group captures the quoted text after the first colon that follows
         // deliveryID. For example, "deliveryID":"abc" captures abc. The loop returns the first
         // item getMatches yields, and the method falls through to an empty string when there is
         // none.
         for( String id : CamelUtil.getMatches( data, "deliveryID.*?:.*?\\\"(.*?)\\\"" ) )
         {
            return id;
         }
      }
      catch( Throwable e )
      {
         logger.error( "Json data {} is return!", data );
         logger.error( "The camel service {} fail! {}", url, e );
         throw new WebOSBOException( e );
      }
      return "";
   }

   /**
    * Submit enryped package to camel service.
    * @param firm
    * @param fieldName
    * @param file
    * @return
    * @throws WebOSBOException
    */
   public List<DeliveryStatus> cryptSubmit( FirmProfileModel firm, String fieldName, File file ) throws WebOSBOException
   {
      // Offline and failed requests both return null, so callers must check for null. The URL and
      // key headers come from the site context; the firm is read only for encryption.
      if( ! online() )
      {
         return null;
      }
      // The temporary path is the original path plus ".aes". The finally block deletes it whether
      // or not encryption ran; File.delete just returns false if the file was never written.
      File tmpFile = new File( file.getAbsolutePath() + ".aes" );
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( headers, "package/upload" );
      logger.debug( "Request to server: {}", url );
      try
      {
         Map<String, File> files = new HashMap<String, File>();
         if( camelCfgBO.enabledAES() )
         {
            // A fresh salt is made for each upload. The firm's secret key and this salt feed the
            // encryption. The salt, the returned IV and the organisation id travel as headers next
            // to the encrypted part.
            String salt = CryptoUtil.saltHex();
            //encrypted file and generated head ivector
            String iv = CryptoUtil.encrypted( firm.getSecretkey(), salt, file, tmpFile );
            headers.put( CamelConstant.CRYPTO_SALT, salt );
            headers.put( CamelConstant.ORGANIZATION_ID, firm.getOrganiId() );
            headers.put( CamelConstant.CRYPTO_IV, iv );
            files.put( fieldName, tmpFile );
         }
         else
         {
            // With AES disabled the original file is sent unchanged and no crypto headers are set.
            files.put( fieldName, file );
         }
         String responseData = RestEasy3Util.postMultiPart( url, MultipartEntityBuilder.create(), files, headers );
         logger.debug( "Value :{}", responseData );
         return JSONUtils.transfer( responseData, DeliveryStatus.class );
      }
      catch( Throwable e )
      {
         logger.error( "The camel service {} fail! {}", url, e );
      }
      finally
      {
         tmpFile.delete();
      }
      return null;
   }

   /**
    * Post package to cloud service.
    * @param firm
    * @param files
    * @throws WebOSBOException
    */
   public void publishedSubmit( FirmProfileModel firm, Map<String, File> files ) throws WebOSBOException
   {
      // A null firm takes its keys from the current site context; otherwise the given firm's keys
      // are used. The reply is ignored, and failures are only logged.
      if( ! online() )
      {
         return;
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url =  firm == null ? camelServicePath( headers, "package/published" )
               :  camelServicePath( firm, headers, "package/published" );
      logger.debug( "Request to server: {}", url );
      try
      {
         RestEasy3Util.postMultiPart( url, MultipartEntityBuilder.create(), files, headers );
      }
      catch( Throwable e )
      {
         logger.error( "The camel service {} fail! {}", url, e );
      }
   }
   
   /**
    * Called knobstick receive document
    * @param files
    * @throws WebOSBOException
    */
   public void publishedSubmit( Map<String, File> files ) throws WebOSBOException
   {
      // Passes a null firm, so the keys come from the current site context.
      publishedSubmit( null, files );
   }
   
   /**
    * Un-published document sender.
    * @param firm
    * @param packageId
    * @throws WebOSBOException
    */
   public void unpublished( FirmProfileModel firm, String packageId ) throws WebOSBOException
   {
      // The package id travels in the firm's schema field, which changes the caller's object, and
      // the whole firm is posted as JSON. The key headers still come from the site context, not
      // from this firm.
      if( ! online() )
      {
         return;
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url =  camelServicePath( headers, "package/unpublished" );
      logger.debug( "Request to server: {}", url );
      try
      {
         firm.setSchema( packageId );
         RestEasy3Util.postJson( url, headers, firm );
      }
      catch( Throwable e )
      {
         logger.error( "The camel service {} fail! {}", url, e );
      }
   }
   
   /**
    * Request celery view a version document history
    * 
    * @param firmASCode
    * @param document
    * @param version
    * @return
    */
   public final DocumentMetadata history( String firmASCode, String document, long version )
   {
      // The firm code and version go into the path, and the document string is posted as the JSON
      // body. Offline or on failure the result is an empty DocumentMetadata.
      if( ! online() )
      {
         return new DocumentMetadata();
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelFirmPath( headers, "document/metadata/" + firmASCode + "/" + version );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.postJson( url, headers, document );
         logger.debug( "Value :{}", original );
         return JSONUtils.toObject( original, DocumentMetadata.class );
      }
      catch( Throwable e )
      {
         logger.warn( "Load Document history fail:{}", e );
      }
      return new DocumentMetadata();
   }
   
   public final SearchDTO<ReceiverReport> report( String organId, String status, long from, long to )
   {
      if( ! online() )
      {
         return new SearchDTO<ReceiverReport>();
      }
      Map<String, String> headers = new HashMap<String, String>();
      // A null or empty status becomes ALL, so the path always has four segments. Example:
      // organisation o1, no status, from 0 to 5 gives history/o1/ALL/0/5.
      status = StringUtils.hasLength( status ) ? status : "ALL";
      String url = camelFirmPath( headers, "history/" + organId + "/" + status + "/" + from + "/" + to );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.getJson( url, headers );
         logger.debug( "Value :{}", original );
         return SearchDTOUtil.convert( original, ReceiverReport.class );
      }
      catch( Throwable e )
      {
         logger.warn( "Report history fail:{}", e );
      }
      return new SearchDTO<ReceiverReport>();
   }
   
   /**
    * Load package status list
    * @param packageId
    * @return
    */
   public final List<TransactionLog> checkStatus( String packageId )
   {
      // Offline or on failure the caller gets an empty, modifiable list instead of null.
      if( ! online() )
      {
         return new ArrayList<TransactionLog>();
      }
      Map<String, String> headers = new HashMap<String, String>();
      
      String url = camelServicePath( headers, "package/status/" + packageId );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.getJson( url, headers );
         logger.debug( "Value :{}", original );
         return JSONUtils.transfer( original, TransactionLog.class );
      }
      catch( Throwable e )
      {
         logger.warn( "Load profile fail:{}", e );
      }
      return new ArrayList<TransactionLog>();
   }
   
   /**
    * Payload process information
    * @param process
    */
   public void processStatus( ProcessHistory process )
   {
      // Fire-and-forget: nothing from the reply is used, and failures are only logged as warnings.
      if( ! online() )
      {
         return;
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( headers, "package/process");
      logger.debug( "Request to server: {}", url );
      try
      {
         RestEasy3Util.postJson( url, headers, process );
      }
      catch( Throwable e )
      {
         logger.warn( "The camel service {} fail! {}", url, e );
      }
   }
   
   /**
    * Received feedback to sender
    * @param packageId
    * @param process
    */
   public void feedback( String packageId, TransactionLog process )
   {
      // The package id is in the path and the log entry is the JSON body. The reply is ignored as
      // in processStatus.
      if( ! online() )
      {
         return;
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( headers, "package/feedback/" + packageId);
      logger.debug( "Request to server: {}", url );
      try
      {
         RestEasy3Util.postJson( url, headers, process );
      }
      catch( Throwable e )
      {
         logger.warn( "The camel service {} fail! {}", url, e );
      }
   }
   
   /**
    * Query firm list information default
    * @param key
    * @return
    */
   public List<FirmRegister> queryFirm( String key )
   {
      // Queries the firmservice/ branch using keys from the site context. The firm overload below
      // queries the transfer/ branch with that firm's keys instead.
      if( ! online() )
      {
         return new ArrayList<FirmRegister>();
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelFirmPath( headers, "query/" + key );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.getJson( url, headers );
         logger.debug( "Value :{}", original );
         return JSONUtils.transfer( original, FirmRegister.class );
      }
      catch( Throwable e )
      {
         logger.warn( "The camel service {} fail! {}", url, e );
      }
      return new ArrayList<FirmRegister>();
   }
   
   /**
    * Query firm list information shema
    * @param firm
    * @param key
    * @return
    */
   public List<FirmRegister> queryFirm( FirmProfileModel firm, String key )
   {
      // A null firm adds no key headers but still sends the request to the transfer/ query path.
      if( ! online() )
      {
         return new ArrayList<FirmRegister>();
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( firm, headers, "query/" + key );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.getJson( url, headers );
         logger.debug( "Value :{}", original );
         return JSONUtils.transfer( original, FirmRegister.class );
      }
      catch( Throwable e )
      {
         logger.warn( "The camel service {} fail! {}", url, e );
      }
      return new ArrayList<FirmRegister>();
   }

   //address
   public SearchDTO<BridgeAddress> queryAddress( String query, int offset, int max )
   {
      // The query text is posted as the body, and offset and max page the result through the path.
      // Example: offset 20 and max 10 gives address/20/10.
      if( ! online() )
      {
         return new SearchDTO<BridgeAddress>();
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelFirmPath( headers, "address/" + offset + "/" + max );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.postJson( url, headers, query );
         logger.debug( "Value :{}", original );
         return SearchDTOUtil.convert( original, BridgeAddress.class );
      }
      catch( Throwable e )
      {
         logger.warn( "The camel service {} fail! {}", url, e );
      }
      return new SearchDTO<BridgeAddress>();
   }

   /***
    *
    * @param firm
    * @param status
    * @return
    */
   public List<UndeliveryPackage> packageWaiting( FirmRegister firm, String status )
   {
      // The status is a path segment and the FirmRegister is posted as the body. The keys come
      // from the site context, not from this firm.
      if( ! online() )
      {
         return new ArrayList<>();
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( headers, "package/query/" + status );
      logger.debug( "Request to server: {}", url );
      try
      {
         String original = RestEasy3Util.postJson( url, headers, firm );
         logger.debug( "Value :{}", original );
         return JSONUtils.transfer( original, UndeliveryPackage.class );
      }
      catch( Throwable e )
      {
         logger.warn( "The camel service {} fail! {}", url, e );
      }
      return new ArrayList<>();
   }
   
   /***
    *
    * @param file
    * @param firm
    * @param messageUID
    */
   public void edxmlDownload( File file, FirmRegister firm, String messageUID )
   {
      if( ! online() )
      {
         return;
      }
      Map<String, String> headers = new HashMap<String, String>();
      String url = camelServicePath( headers, "edxml/" + messageUID );
      logger.debug( "Request to server: {}", url );
      try
      {
         // The firm is serialised to JSON and then Base64-encoded from its platform-default
         // charset bytes. That string goes to postFile together with the given file.
         RestEasy3Util.postFile( file, url, headers, Base64.encodeToString( JSONObject.fromObject(firm).toString().getBytes() ));
      }
      catch( Throwable e )
      {
         logger.warn( "The camel service {} fail! {}", url, e );
      }
   }
   
   /**
    * Any exception from the probe counts as offline. Every remote method calls this check before
    * it builds its request.
    */
   public final boolean online()
   {
      try
      {
         return NetworkUtil.online( camelCfgBO.camelService() );
      }
      catch( Throwable t)
      {
         return false;
      }
   }
}

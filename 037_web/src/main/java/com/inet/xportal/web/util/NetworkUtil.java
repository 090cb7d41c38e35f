/*
 * Network helpers for the web layer: the client's address behind proxies, the folder holding the
 * deployed application, a TCP reachability probe and a choice of this machine's IPv4 address. The
 * methods are static and independent, sharing only the logger and the fixed header list. Several
 * of them catch failures and return a fallback value instead of throwing.
 */
package com.inet.xportal.web.util;

import com.inet.base.util.IoUtils;
import com.inet.xportal.xdb.ConfigProvider;
import com.inet.xportal.xdb.util.PropertyFileUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtil {
   
    private static final Logger logger = LoggerFactory.getLogger( NetworkUtil.class );

    /**
     * Checked in this order; the first header with a usable value wins, so X-Forwarded-For takes
     * precedence over the rest.
     */
    private static final String IP_HEADER_CANDIDATES[] =  {
            "X-Forwarded-For",
            "Proxy-Client-IP",
            "WL-Proxy-Client-IP",
            "HTTP_X_FORWARDED_FOR",
            "HTTP_X_FORWARDED",
            "HTTP_X_CLUSTER_CLIENT_IP",
            "HTTP_CLIENT_IP",
            "HTTP_FORWARDED_FOR",
            "HTTP_FORWARDED",
            "HTTP_VIA",
            "REMOTE_ADDR" };

    /**
     * The request must be an HttpServletRequest, or the cast throws.
     */
    public static String getAddress( ServletRequest request ) {
        return getAddress( (HttpServletRequest)request );
    }
    public static String getAddress( HttpServletRequest request ) {

        for (String header : IP_HEADER_CANDIDATES) {
            String ip = request.getHeader( header );
            if( !addressNotFound( ip ) ) {
                if( ip.contains( "," ) ) {//Proxy-Client-IP: 10.1.85.62, 192.168.1.254
                    ip = ip.split( "," )[0];
                }
                if( StringUtils.hasLength( ip ) ) {
                    return ip;
                }
            }
        }
        // No header gave an address, so the connection's own peer address is used.
        return request.getRemoteAddr();
    }
    /**
     * Null, empty and "unknown" in any letter case all count as missing.
     */
    public static boolean addressNotFound(String ipAddress) {
        return (!StringUtils.hasLength(ipAddress) || "unknown".equalsIgnoreCase(ipAddress) );
    }
    
    /**
     * 
     * The folder containing the application, as an absolute path.
     * @param context: servlet context
     * @return string
     */
    public static String getWebPath(ServletContext context){
        String contextPath = context.getContextPath();
        logger.debug( "Web context is: {}", contextPath );
        // The real path of the context path is tried first, with the web root as the fallback.
        String webAbsolutePath = context.getRealPath( contextPath );
        if( !StringUtils.hasLength( webAbsolutePath ) ) {
            webAbsolutePath = context.getRealPath( "/" );
        }

        if( contextPath.startsWith( "/" ) ) {
            contextPath = contextPath.substring( 1 );
        }
        // E.g. context /demo with real path C:\app\deploy\demo drops "demo" and the separator
        // before it, giving C:\app\deploy. For the root context the name is empty, so only the
        // final character is cut.
        if( contextPath != null && webAbsolutePath.endsWith( contextPath ) ) {
            webAbsolutePath = webAbsolutePath.substring( 0, webAbsolutePath.length() - contextPath.length() - 1 );
        }
        //-- remove this character => C:\app\web\deploy\demo\.\WEB-INF\wlp
        String pre = IoUtils.FILE_SEPARATOR + "." + IoUtils.FILE_SEPARATOR;
        int pos = 0;
        // Each separator-dot-separator is collapsed by cutting the first separator and the dot,
        // e.g. C:\app\demo\.\WEB-INF becomes C:\app\demo\WEB-INF; the loop repeats until none
        // remains.
        while( (pos = webAbsolutePath.indexOf( pre )) >= 0 ) {
            webAbsolutePath = webAbsolutePath.substring( 0, pos ) + webAbsolutePath.substring( pos + 2 );
        }
        logger.debug( "webAbsolutePath: {}", webAbsolutePath );
        return webAbsolutePath;
    }
    
    /**
     * http, https, ws and wss URLs are reduced to host and port, with port 80 by default or 443
     * for the secure schemes; any other string is used whole as a host on port 80.
     */
    public static boolean online(String url) {
        int port = 80;
        if( url.startsWith( "http://" ) || url.startsWith( "https://" ) || url.startsWith( "ws://" ) || url.startsWith( "wss://" ) ) {
            if( url.startsWith( "https://" ) || url.startsWith( "wss://" ) ) {
                port = 443;
            } 
            int pos = url.indexOf( ":", 9 );
            int lastPos = url.indexOf( "/", 9 );
            if( pos > 0 ) {
                if( lastPos > 0 ) {
                    port = Integer.parseInt( url.substring( pos + 1, lastPos ) );
                } else {
                    port = Integer.parseInt( url.substring( pos + 1 ) );
                }
            }

            int startPos = url.startsWith( "ws" ) ? "ws://".length() : "http://".length() ;
            if( url.startsWith( "https://" ) || url.startsWith( "wss://" ) ) {
                startPos +=1;
            }
            if ( pos > 0 ) {
                url = url.substring( startPos, pos );
            } else if( lastPos > 0 ) {
                url = url.substring( startPos, lastPos );
            } else {
                url = url.substring( startPos );
            }
            
        }

        // True only when a TCP connect succeeds within 3000 ms; any failure, including an
        // unresolvable host, gives false, and the socket is closed in every case.
        final Socket sock = new Socket();
        final int timeoutMs = 3000;
        try {
            sock.connect( new InetSocketAddress( url, port ), timeoutMs );
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                sock.close();
            } catch (Throwable e) {
            }
        }
    }
    
    /**
     * Order of preference: the trimmed workstation.ip setting, then a local host address that is
     * also on a scanned interface, then the last IPv4 address found on those interfaces, else an
     * empty string.
     */
    public static String getIP4Address() {
        //ipAddress is setup by users
        try {
            
            String path = "workstation.properties";
            Properties properties = ConfigProvider.INSTANCE.config().getProperty( path );
            // The properties file loader is used only when the config provider has nothing for
            // this name.
            if (properties == null) {      
                properties = PropertyFileUtil.loadProperty( path );
            }
            if( properties != null ) {
                if( properties.containsKey("workstation.ip")) {
                    return properties.getProperty("workstation.ip").trim();
                }
            }
        } catch (Throwable e) {
        }

        List<String> ipList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> ifaceIt = NetworkInterface.getNetworkInterfaces();
            while( ifaceIt.hasMoreElements() ) {
                NetworkInterface iface = ifaceIt.nextElement();
                // Scans only interfaces that are up and not loopback, virtual or point-to-point,
                // keeping 4-byte (IPv4) addresses outside 127.x.
                if( !iface.isLoopback() && iface.isUp() && !iface.isVirtual() && !iface.isPointToPoint() ) {
                    Enumeration<InetAddress> addrIt = iface.getInetAddresses();
                    while( addrIt.hasMoreElements() ) {
                        InetAddress addr = addrIt.nextElement();
                        if(addr.getAddress() != null && addr.getAddress().length==4 && StringUtils.hasLength(addr.getHostAddress() ) && !addr.getHostAddress().startsWith( "127." ) ) {
                             ipList.add(addr.getHostAddress());
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        try {
            String ipAddress = InetAddress.getLocalHost().getHostAddress();
            if( ipList.size() > 0 && ipList.contains( ipAddress ) ) {
                return ipAddress;
            }
            ipAddress = Inet4Address.getLocalHost().getHostAddress();
            if( ipList.size() > 0 && ipList.contains( ipAddress ) ) {
                return ipAddress;
            }
        } catch (Throwable e) {
        }
        if(ipList.isEmpty()) {
            return "";
        }
        // Falls back to the last address in interface enumeration order.
        return ipList.get(ipList.size()-1);
    }
}

/* Stand-in for the vSphere Web Client SDK (not served by any registry): only the members this plug-in uses. */
package com.vmware.vise.data.query;

public class ResultSet {
   public ResultItem[] items;
   public Integer totalMatchedObjectCount;
   public String queryName;
   public Exception error;
}

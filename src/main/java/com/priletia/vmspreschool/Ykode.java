/*
 * Expands named tags, stored as rows of a database table, into HTML. createTag is the entry point:
 * it stores a session value, runs a built-in EXEC_ function, or looks up the tag row and hands it
 * to processTag. processTag fills %%name%% variables from the session, the tag parameters or the
 * request data, runs the tag's SQL and lays the rows out through SqlFormat and sql_FormatDataSet.
 * Any [<$>]name?params[<$>] marker left in the output is expanded in turn by addDynamicTags, which
 * calls back into createTag. MySession and MyRequestData are shared by all of these methods, and
 * ShowTag writes the finished page to an HTML file and loads it into a WebView.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;

public class Ykode
{ 
	  Context	ActivityContext;
	  /**
	   * Request values read through getRequest, processSubTagsInTag and scanVariables; getRequest
	   * upper-cases the key, so only entries stored under upper-case keys can be found through it.
	   */
	  Hashtable<String,String>	MyRequestData= new Hashtable<String,String>(); 
	  /**
	   * Session values, written here only through setMySession, which upper-cases keys; in
	   * processSubTagsInTag a session entry wins over a tag parameter or request value with the
	   * same name.
	   */
	  Hashtable<String,String>	MySession= new Hashtable<String,String>(); 
	//                             TagName Table Details	
	  String 	TagNameTableName	= "tagnames";
	  /**
	   * Text between two of these delimiters is a nested tag call of the form
	   * name?param=value&...; the same string also separates body from subject in mergeAndMail.
	   */
	  String	TagDelimeter		= "[<$>]";
	  /**
	   * Five, the length of "[<$>]"; mergeAndMail uses it to skip past the delimiter.
	   */
	  int		TagDeliLen			= TagDelimeter.length();
	  //                             SQLFORMAT Details
	  String	HeaderFooterDeli	= "[<$>]HF";
	  int		HeaderFooterDeliLen	= HeaderFooterDeli.length();
	  //                             Error Messages
	  String 	YkodeError = "";


	  public Ykode( Context con_o  ) {
		    super(); 
		    ActivityContext = con_o;
		  }
	  /**
	   * Copies the raw jquery resource into the app HTML folder at most once per process; the flag
	   * is set only after the copy returns, so a copy that throws is tried again on the next call.
	   */
	  public void CheckCSSFiles(){
	      try{				  
	              if ( ! PubVar.CheckYkodeCss_Flag ) {																			
	      	 PubFun.CreateBinaryFile( R.raw.jquery      , PubVar.AppSettings.AppHtmlPath ,   "jquery.js" );	  	 
		   
	      	PubVar.CheckYkodeCss_Flag = true;
	        }		    	
	      }catch ( Exception e) { Logger.log("error in CheckCSSFiles"+ e.toString() , true); }
      }//end checkcssfiles

	  
        	/**
        	 * Keys are upper-cased before lookup and a missing key gives "", so callers never get
        	 * null; a null key makes toUpperCase throw, which is caught and also gives "".
        	 */
        	public final String GetHashData( Hashtable<String,String> h_o , String key_c ){
        		String val_c="";
        		try{
        			String t=	h_o.get(key_c.toUpperCase()); 
        			val_c= t==null?"":t; 
        		}catch(Exception ex ) {}
              return val_c ;
        	}
        	public final String getRequest( String key_c ){
      		  return GetHashData(MyRequestData, key_c );
        	}
        	public final String getSession( String key_c ){
        		  return GetHashData( MySession , key_c );
            }
        	/**
        	 * A null value makes Hashtable.put throw; the exception is logged and the session is
        	 * left unchanged.
        	 */
        	public final void setMySession( String key_c , String val_c ){
        		try       { MySession.put(key_c.toUpperCase(), val_c ); }
        		catch(Exception e ) { Logger.log( e.toString() , true); }
     }
         
 /**
  * Builds the output of one tag and puts it in place of templatetoapply_o inside tagtoreplcae_c.
  * GetTag passes the page name as both, so the whole text becomes the tag's output; addDynamicTags
  * passes the current text and the full [<$>]...[<$>] marker, so only that marker is replaced.
  */
 public final String createTag(VMS3DB db,String tagname_c , String tagtype_c ,String tagtoreplcae_c , String resonserequired_c , String parameterstrequired_c ,	String placeholder_c , String templatetoapply_o  )
 {
     String    returnout_c="";
     Hashtable<String,String>  pTagparams_o=new Hashtable<String,String>();
     Cursor   rstag_o;
     try
     {
          // SETSESSION yields an empty output; the entry taken is the first in the Hashtable's
          // iteration order, which need not be the first pair written.
          if ( ! parameterstrequired_c.trim().equals("") && tagname_c.equals("SETSESSION") ){
             // only the first parameter is stored
             pTagparams_o = splitParameters( parameterstrequired_c );
             Map.Entry<String, String> entry_o = pTagparams_o.entrySet().iterator().next();
             setMySession( entry_o.getKey() , entry_o.getValue() ); 
              }else if (  tagname_c.trim().regionMatches(true, 0, "EXEC_", 0, 5) ) {
                returnout_c=ExecuteFunction(  tagname_c , parameterstrequired_c );
            }else{	
                // Both sides are trimmed and upper-cased, so "  myTag " finds a row stored as
                // "MYTAG"; single quotes in the name are doubled to stay inside the SQL literal.
                rstag_o = db.YkodeFireQuery("select * from "+ TagNameTableName +" where upper(ltrim(rtrim(tagname))) = upper(ltrim(rtrim('"+tagname_c.replace("'", "''")+"')))");
                // A null cursor is the only case reported as a missing tag; processTag gets any
                // non-null cursor.
                if ( rstag_o==null   ) { returnout_c="<br><center><b>Tag: "+ tagname_c +" is Missing</center></b>" ;  }
                else   {
                    returnout_c= tagname_c; // kept as the output if processing fails
                    // processTag returns the requested name with the stored tag name replaced by
                    // the tag's output.
                    returnout_c= processTag(   tagname_c  , db, rstag_o,  tagtype_c /*SEARCHMODULE*/ , parameterstrequired_c ); }      	
             }// end if command check

            // Expanded output can itself contain new markers, so addDynamicTags is called again
            // for as long as a delimiter is found after the previous position.
            String dyqry_c = TagDelimeter;
            int    dyq_n   = returnout_c.indexOf( dyqry_c );
            while(dyq_n>=0){    returnout_c = addDynamicTags( db  ,  tagtype_c/*searchmodule*/,  returnout_c  ,   tagname_c  );      dyq_n = returnout_c.indexOf( dyqry_c , dyq_n + 1 ); }
          
          // Runs on success and on failure alike, so the caller always gets the surrounding text
          // back with the placeholder replaced.
          returnout_c = PubFun.replaceAll(templatetoapply_o ,returnout_c ,tagtoreplcae_c,true);
     }catch(Exception e )  {
    	 // The exception text is appended to whatever output exists, so the error shows up at the
    	 // tag's place in the page.
    	 returnout_c+= e.toString();  Logger.log( e.toString() , true);
         returnout_c = PubFun.replaceAll(templatetoapply_o ,returnout_c ,tagtoreplcae_c,true);  
     }
     return returnout_c;
 }

 /**
  * Each marker found between a pair of delimiters is split at its first '?' into name and
  * parameters. For [<$>]ROW?ID=5&X=2[<$>] the name is ROW and the parameters are ID=5&X=2;
  * createTag then replaces exactly that rebuilt marker inside the current text.
  */
 public final String addDynamicTags( VMS3DB db ,  String searchmodule_c   ,  String returnout_c   , String tagname_c )
 {
     // Every tag enclosed in tag delimeters (name?parameters) is created and merged back into the text
     String      tagtoE_c= "";
     String []   tagsToS;  
     String      tagsName_c , tagParams_c;

     tagsToS=findTagList( returnout_c, TagDelimeter );
     // findTagList returns null, not an empty array, when no pair of delimiters is found.
     if (tagsToS==null)    return returnout_c;//No Tags
     
     int iTag = 0;   int iLast = tagsToS.length-1;
     for (iTag=0;iTag <= iLast;iTag++)     { 
         tagtoE_c = tagsToS[iTag].trim();
    	 tagtoE_c = PubFun.IsNull( tagtoE_c );
      	 if ( tagtoE_c.length()>0 )	  
		       {			   
		           // Same as testing that the marker contains a '?'; without one the whole marker
		           // is the tag name and the parameter string is empty.
		           if (tagtoE_c.indexOf('?')+1 > 0) {	//if ? exists then seperate the parameters
		               tagsName_c = tagtoE_c.substring(0,tagtoE_c.indexOf('?'));
		               tagParams_c = tagtoE_c.substring((tagtoE_c.indexOf('?')+1));   // end of ?
		              }
		           else {   tagsName_c = tagtoE_c;        tagParams_c = ""; }
		           // The outer tag's type is handed down as the type of every nested tag, and the
		           // outer tag's name goes in as the placeholder.
		           returnout_c=  createTag( db, tagsName_c, searchmodule_c, returnout_c, "N" , tagParams_c,  tagname_c ,TagDelimeter + tagtoE_c + TagDelimeter );
		            
		       }
		 }// end tagtoE loop
     return returnout_c;
 }

       /**
        * Returns the pieces of text lying between consecutive pairs of fromTag, or null when there
        * are none. After a match the search resumes after the closing delimiter, so delimiters are
        * used in pairs and text between two pairs is not returned; "a%%X%%b%%Y%%" gives [X, Y].
        */
       public final String[]    findTagList(String val  ,  String fromTag )
       {
            String[]             result_o= null;
    	    ArrayList<String>   heap_o= new ArrayList<String>();
            int                 pos_toF= 0;
            int                 pos_fT= 0;
            int                 totalFindings_n= 0;
            int                 leng_n= fromTag==null?0:fromTag.length();
            String              substTag;
            pos_toF = val.indexOf(fromTag);
            while (pos_toF >= 0)
            {
                    pos_fT = val.indexOf(fromTag, pos_toF+1);
                    if (pos_fT > 0)
                    {
                            substTag = val.substring(pos_toF + leng_n, pos_fT);
                            // %% variables containing a space are skipped
                            if ( fromTag.equals("%%") ) {   if (substTag.indexOf(" ")>0) {pos_toF=val.indexOf(fromTag, pos_toF+1);continue;}  }
                          heap_o.add(substTag);
                          totalFindings_n += 1;
                            pos_toF = val.indexOf(fromTag, pos_fT + 1);
                    }//ends pos_fun >
                    else   break;
            }//
            // An empty list gives null rather than a zero-length array; callers test for null.
            if (totalFindings_n > 0)
                    result_o = heap_o.toArray(new String[heap_o.size()]);
            return result_o;
       }
      
       /**
        * Reads one tag row and builds its output according to TAGTYPE. SQLFORMAT and STATIC tags
        * without SQL give their filled template; with SQL they run the filled query and format its
        * rows. COMMAND runs its SQL and gives no output, EMAIL and SCRIPT give none either, and
        * any other type gives an error text.
        */
       public final String processTag( String tagtoE_c,  VMS3DB db ,  Cursor   YKTagTable_o, String searchmodule_c ,  String    tagsParamstr_c ) {
        String        tagstatic_c  ="";
    	String        sqltags_o    ="";
        String        tagname_c    ="";
        Hashtable<String,String>    tagsParams_o= new Hashtable<String,String>() ;
        String       tagtype_c="";
        String       stat_c   ="";
        String       errocc   ="";
        
        try{
                tagname_c  = PubFun.isNULL( YKTagTable_o, "TAGNAME","" );
                sqltags_o  = PubFun.isNULL( YKTagTable_o,"TAGVALUE" ,"" );
                tagtype_c  = PubFun.isNULL(YKTagTable_o, "TAGTYPE","").trim().toUpperCase();
                tagstatic_c= PubFun.isNULL(YKTagTable_o, "TAGTEMPLATE","");
                errocc     = PubFun.isNULL(YKTagTable_o, "NOTFOUNDMESSAGE","");

                // A parameter string must be at least two characters after trimming; anything
                // shorter leaves the parameter table empty.
                if ( tagsParamstr_c.trim().length()>1 )   tagsParams_o=splitParameters( tagsParamstr_c );

             String dynamicQry_c = "";
             if        ( tagtype_c.equalsIgnoreCase("SQLFORMAT") || tagtype_c.equalsIgnoreCase("STATIC")   )
                 {
                     // A TAGVALUE shorter than two characters counts as no SQL, and the template
                     // alone, with its %% variables filled, is the output.
                     if ( sqltags_o.trim().length()<2 )
                     {
                                     stat_c  = processSubTagsInTag( tagstatic_c  , tagsParams_o  );
                     }
                     else
                     {
                             // The true flag doubles single quotes in each substituted value, so a
                             // value it's becomes it''s and stays inside its SQL literal.
                             dynamicQry_c  = processSubTagsInTag( sqltags_o  , tagsParams_o , true ) ;
                             // Nested markers in the SQL are expanded after variable substitution,
                             // so a nested tag's output goes into the query as-is.
                             dynamicQry_c  = addDynamicTags(  db  ,  searchmodule_c  , dynamicQry_c , tagname_c );
                             dynamicQry_c = dynamicQry_c.replaceAll("%20"," ");

                             // A "@@" anywhere after the first character marks a multi-statement
                             // script; on success its output is the raw template, not formatted
                             // rows.
                             if (dynamicQry_c.indexOf("@@")>0)
                                     {
                                         db.YkodeExecuteMultipleQuery(dynamicQry_c);
                                         // An error text of one character or less counts as no
                                         // error here and in the branches below.
                                         if (db.YkodeError.length()>1)
                                                     stat_c += db.YkodeError ;
                                         else
                                                     stat_c  = tagstatic_c ;
                                     }
                                     else
                                     {
                                            Cursor   resultset_o  = db.YkodeFireQuery(dynamicQry_c);
                                                    if (db.YkodeError.length()>1)
                                                     stat_c  += db.YkodeError ;
                                                    else
                                                     stat_c  += SqlFormat(resultset_o,YKTagTable_o, tagsParams_o ,1 ,true );
                                     }//end if script ends
                     }//end if stat_c
                 }
            else if(tagtype_c.equals("COMMAND"))
                 {
                             // command tags produce no output
                             dynamicQry_c  = processSubTagsInTag( sqltags_o    , tagsParams_o , true ) ;
                             dynamicQry_c  = addDynamicTags(  db  ,  searchmodule_c  , dynamicQry_c ,  tagname_c );
                             dynamicQry_c  = dynamicQry_c.replaceAll("%20"," ");
                             db.YkodeExecuteMultipleQuery(dynamicQry_c);
                             if (db.YkodeError.length()>1)   errocc = db.YkodeError ;
                             tagstatic_c  =  processSubTagsInTag( tagstatic_c  , tagsParams_o  );
             }

         else if( !tagtype_c.equals("EMAIL") && !tagtype_c.equals("SCRIPT")  )
            {
                                    stat_c  = "Invalid Content Type - "+tagname_c;
             }

             // The stored tag name inside the requested name is replaced by the result; for
             // COMMAND, EMAIL and SCRIPT the result is empty.
             tagstatic_c = PubFun.replaceAll( tagname_c,  stat_c,  tagtoE_c ,true);
         }
         catch(Exception e )  {  tagstatic_c= PubFun.replaceAll( tagname_c, e.toString() ,  tagtoE_c ,true);}
         return tagstatic_c;
     }
   
   /**
    * Runs a built-in EXEC_ function with parameters parsed from a name=value&... string; names not
    * handled below give an empty result.
    */
   private String  ExecuteFunction( String tagtoE_c,  String    tagsParameters_o )
   {
        String                 result_c=""; 	    
        Hashtable<String,String>    tagsParameters_o_o=new Hashtable<String,String>();
 
        if ( tagsParameters_o.trim().length()>1 )   tagsParameters_o_o=splitParameters(   tagsParameters_o );

        if  ( tagtoE_c.equalsIgnoreCase("EXEC_CHKFILE"))
        {
            String ftoc    = GetHashData( tagsParameters_o_o,  "FILE" );
            File txtf_o = new File( ftoc );
            // EXEC_CHKFILE gives FILE when that path exists and the DEFAULT parameter otherwise,
            // which is "" when DEFAULT is not given.
            if ( !txtf_o.exists() )
            {
                ftoc= GetHashData( tagsParameters_o_o,  "DEFAULT" );
            }
           result_c= ftoc;
        }
        else if ( tagtoE_c.equalsIgnoreCase("EXEC_FILEHEIGHT")   )
        { 
        }
        else if ( tagtoE_c.equalsIgnoreCase("EXEC_ISGPSENABLED"))
        {
           
        }
        else if ( tagtoE_c.equalsIgnoreCase("EXEC_FILENAME"))
        {
             String ftoc    = GetHashData( tagsParameters_o_o,  "FILE" );

             // The path needs a '/' after its first character, and the result keeps that slash:
             // "dir/y.png" gives "/y.png", while "/y.png" has its only slash at position 0 and
             // gets the error text.
             if  ( ftoc.length()>0 && ftoc.indexOf("/")>0 )
             {
                    result_c= ftoc.substring(ftoc.lastIndexOf("/"));
             }
             else
             {
                    result_c="Tag:Exec_FileName:Invalid File Name" ;
             }
        }
        return result_c;
   }
        
   	   /**
   	    * Fills variables without doubling quotes, for HTML text rather than SQL.
   	    */
   	   public final String processSubTagsInTag(  String val ,  Hashtable<String,String> tag_Query_paramters  )
   	   {
   			  return processSubTagsInTag( val , tag_Query_paramters , false );
   	   }

   	   /**
   	    * Each %%NAME%% is looked up under its upper-cased name, first in the session, then in the
   	    * tag parameters, then in the request data. A name found nowhere becomes "", and
   	    * placeholders are replaced in any letter case.
   	    */
   	   private String processSubTagsInTag(  String val ,  Hashtable<String,String> tag_Query_paramters , boolean sqlText_f )
   	   {      // if the sqlformat type tag or command type tag has any % ( PER) data then we have to replace it with the values from
   			  //  session, tag parameters or request collection
   			  String result_c = "";
   			  String   qrystr_c          = "";
   			  String []           allQueryvars;
   			  String				key_c;

   			   allQueryvars=findTagList( val, "%%" );
   			   if (allQueryvars==null)    return val;//No Tags
   			   int i_n;
   			   int  iLast=allQueryvars.length ;
   			   for (i_n=0;i_n < iLast;i_n++)
   			     {
   			          qrystr_c = allQueryvars[ i_n ].toUpperCase().trim();
   			          if (qrystr_c.length()>0)
   			        	  try
   			                  {
   			                     if (MySession.containsKey(  qrystr_c ))   {  result_c = MySession.get(   qrystr_c ); 	 }
   			                     else  if ( tag_Query_paramters.containsKey(  qrystr_c )) 
			                     {
   			                    	 	key_c= tag_Query_paramters.get( qrystr_c);
   			                    	 	result_c = key_c==null?"":key_c;
			                     }
   			                     else if  ( MyRequestData.containsKey(  qrystr_c ))
			                     {
			                    	 	key_c= MyRequestData.get( qrystr_c);
			                    	 	result_c = key_c==null?"":key_c;	 
			                     } 
   			                     else if ( !qrystr_c.equalsIgnoreCase("srno") ) result_c = "";
   			                    // Decoding comes before quote doubling, so quotes produced by
   			                    // decoding are doubled as well.
   			                    result_c = PubFun.DecodeUrl( result_c );
   			                    if ( sqlText_f && result_c != null ) result_c = result_c.replace("'", "''");
   			                    // quoteReplacement keeps $ and \ in a value literal instead of
   			                    // reading them as group references.
   			                    val = val.replaceAll("(?i)%%"+qrystr_c+"%%",Matcher.quoteReplacement(result_c));     //(?i) Means that it is NotCase Sensitive;
   			                   }
   				                catch(Exception e ) {  val = val.replaceAll("(?i)%%"+qrystr_c+"%%","SearchValue"+ qrystr_c + e.toString()); }
   			     } //loop till last

   			   // Runs after substitution, so ~~ lets a template emit a literal %% that is not read
   			   // as a variable: "50~~" becomes "50%%".
   			   val=val.replaceAll("~~","%%");
   			   return val;

   	   }

       /**
        * Formats a query result by the tag row's template, paging settings and colours. Paging
        * comes from NOOFROWS, or from the request value DY_My_noofrows when set, and the page
        * number from sqlreportpagenumber. Any exception, for example a non-numeric setting, is
        * returned as the text.
        */
       public final String SqlFormat( Cursor resultset_o ,   Cursor   YKTagTableData_o  ,  Hashtable<String,String> tag_Query_paramters  ,  int    startpos_n , boolean  startitem )
       {
           String       returntext_c      =      "";
           String       header_c          =      "";
           String       hfooter_c         =      "";
           String       rowsperpage_c     =      "";
           String       linktoshow        =      "";
           String       pagelinks_c       =      "";
           String       tagtemplate_c     =   "";
           String       addmytable_f      =   "";
           int          pos_n             =   0;
           int          rows_n            =   0;
           int          counter_n         =   0;
           int          gonewhere_n       =   0;
           int          noofCols_n        =	 0;
           String       tdattributes1_c   =   "";
           String       tdattributes2_c   =   "";
           String       moveway           =   "down";
           
           try
           {
               tagtemplate_c =   PubFun.isNULLAndEmpty(YKTagTableData_o ,  "TAGTEMPLATE" ,"" );
               addmytable_f  =   PubFun.isNULLAndEmpty(YKTagTableData_o,  "ADDTABLE" ,"0" ).trim().equals("1")?"Y":"N";

               // With no result the output is the filled NOTFOUNDMESSAGE with any header/footer
               // delimiters removed, or "No Records Found." for an auto-built table; otherwise it
               // is "".
               if (resultset_o==null)
               {
                   if (!PubFun.isNULLChk( YKTagTableData_o , "NOTFOUNDMESSAGE" ))
                   {
                       if (PubFun.isNULLAndEmpty( YKTagTableData_o , "NOTFOUNDMESSAGE" ,"" ).length()>0)
                           returntext_c = processSubTagsInTag( PubFun.isNULLAndEmpty( YKTagTableData_o , "NOTFOUNDMESSAGE" ,"" ).replaceAll(HeaderFooterDeli,""), tag_Query_paramters );
                       else if (addmytable_f.equals("Y"))
                           returntext_c = "No Records Found.";
                   }
                   return returntext_c;
               }

                rowsperpage_c =    PubFun.isNULLAndEmpty(  YKTagTableData_o , "NOOFROWS"  ,  "0"   ).trim() ;
                // NOOFROWS of 0 means no paging; a non-numeric value throws and the exception text
                // becomes the output.
                rows_n =  rowsperpage_c.trim().equals("0") ? 0 : Integer.parseInt( rowsperpage_c.trim() );
                if  (!getRequest( "DY_My_noofrows").equals("")) rows_n    = Integer.parseInt( getRequest( "DY_My_noofrows") );
            
                noofCols_n =  PubFun.isNULLAndEmpty(  YKTagTableData_o , "NOOFCOLS" ,"0").trim().equals("0")?0:Integer.parseInt(  PubFun.isNULLAndEmpty(  YKTagTableData_o , "NOOFCOLS" ,"0"  ).trim()  );

               // the template is laid out as header HF rows HF footer
               pos_n = tagtemplate_c.indexOf(HeaderFooterDeli)+1;
               // With a template of H[<$>]HFR[<$>]HFF, the first split gives header H and leaves
               // R[<$>]HFF. The second gives row template R and footer F. With only one delimiter
               // there is a header and a row template but no footer.
               if  (pos_n>0) { header_c = tagtemplate_c.substring(0,pos_n-1);   tagtemplate_c = tagtemplate_c.substring(pos_n+HeaderFooterDeliLen-1) ; }
               pos_n = tagtemplate_c.indexOf(HeaderFooterDeli)+1;
               if  (pos_n>0) { hfooter_c  =  tagtemplate_c.substring(pos_n+HeaderFooterDeliLen-1) ;
                                tagtemplate_c     =  tagtemplate_c.substring(0,pos_n-1);
                }//end headerfooterdeli

                // An empty colour gives no attribute; otherwise it becomes a bgcolor='...'
                // attribute used for alternating rows.
                tdattributes1_c =  PubFun.isNULLAndEmpty(  YKTagTableData_o , "TDCOLOR1" ,""   ).trim().equals("")?"":"bgcolor='"+PubFun.isNULLAndEmpty(  YKTagTableData_o , "TDCOLOR1" ,""  ).trim()+"'";
                tdattributes2_c =  PubFun.isNULLAndEmpty(  YKTagTableData_o , "TDCOLOR2" ,""   ).trim().equals("")?"":"bgcolor='"+PubFun.isNULLAndEmpty(  YKTagTableData_o , "TDCOLOR2" ,""  ).trim()+"'";
           
                // Without NOOFCOLS each record gets its own table row; with it, records run across
                // and wrap every NOOFCOLS records.
                moveway=( noofCols_n==0? "DOWN":"RIGHT");
                
               
               counter_n =    getRequest("sqlreportpagenumber").equals("") ?1:Integer.parseInt(getRequest("sqlreportpagenumber"));
                if   (rows_n>0)
                    {
                        // With 10 rows per page, page 3 of a 25-row result moves the cursor to
                        // position 20. A page beyond the end leaves the cursor where it is, and
                        // page 1 starts at the cursor's current row, because sql_FormatDataSet
                        // reads the current row before moving on.
                        if (  resultset_o.getCount()>((counter_n-1)*rows_n) && counter_n>1  )
                        {
                            gonewhere_n= (counter_n-1)*rows_n;
                            resultset_o.moveToPosition( gonewhere_n );
                        }

                        // Page count is the record count divided by rows per page, rounded up:
                        // (25+10-1)/10 = 3.
                        linktoshow = makeSqlReportPageLinks((resultset_o.getCount()+rows_n-1)/rows_n ,counter_n ,resultset_o.getCount(),"");
                    }

                if (   rows_n >0 && header_c.length()>0 )
                    {
                    pagelinks_c = "<p align=center width='100%'> %%PAGELINKS%% </p>";
                }
                // A table is built automatically only when ADDTABLE is 1 and the template has
                // neither header nor footer; its header row lists the column names.
                if    (addmytable_f.equals("Y") && header_c.trim().length()<1 && hfooter_c.trim().length()<1)
                {
                        header_c   =  "<div style='overflow:scroll;'><table border=1 cellspacing = 0 cellpadding = 0 bordercolor='FFAE17' style=\"border-collapse:collapse\"; > " + pagelinks_c;
                        if ( moveway.equals("DOWN") )
                        {
                            header_c += "<TR height=25  bgcolor='FFF2C1'>";
                            for (int HB=0; HB < resultset_o.getColumnCount(); HB++)
                            {
                                // Header cells get row number 0 in their id; data cells in
                                // sql_FormatDataSet count from 1.
                                header_c = (header_c + "<Td id='%%COLNAME%%_%%IDROWNO%%'>&nbsp;<b>" + resultset_o.getColumnName(HB) + "&nbsp;</b></td>").replaceAll("%%COLNAME%%", resultset_o.getColumnName(HB)).replaceAll("%%IDROWNO%%", "0");
                            }
                            header_c += "</TR>";
                        }
                }
                // Closes the automatic table when no footer was given; with ADDTABLE not 1 the
                // template must supply its own markup.
                hfooter_c    =  addmytable_f.equals("Y") && hfooter_c.trim().length()<1?"</table></div>":hfooter_c;  // if it is N then temp is to be formatted by client.

                returntext_c= "";
                returntext_c+=    header_c.replaceAll("%%PAGELINKS%%",linktoshow);
                hfooter_c   =  hfooter_c.replaceAll("%%PAGELINKS%%",linktoshow);
                String ccnn="";
                // %%COLUMN%% placeholders in the header show the column's name, not a value, so a
                // header can label its columns.
                for (int icn=0 ;icn < resultset_o.getColumnCount() ; icn++)
                {
                    ccnn = resultset_o.getColumnName(icn);
                    returntext_c=returntext_c.replaceAll("%%"+ccnn+"%%",resultset_o.getColumnName(icn));
                }

               // The header is emitted only when startpos_n is 1; any other start position begins
               // with an empty text.
               returntext_c = startpos_n==1 ? processSubTagsInTag(returntext_c, tag_Query_paramters) : "";
               // Variables are filled after the rows are laid out, so row values containing
               // %%NAME%% are also substituted.
               returntext_c=returntext_c+processSubTagsInTag( sql_FormatDataSet( resultset_o,   tagtemplate_c,  addmytable_f,   rows_n,noofCols_n, moveway, tdattributes1_c, tdattributes2_c, gonewhere_n ), tag_Query_paramters );
               if (startitem) returntext_c+= processSubTagsInTag(hfooter_c, tag_Query_paramters);

           } catch(Exception e ) { Logger.log( "Error in SqlFormat "+e.toString()    , true );  returntext_c=e.toString(); }
           return returntext_c;
       }//endfn

        /**
         * Appends one entry per record, starting at the cursor's current row and stopping when the
         * cursor ends or noofrows_n entries are written. A do-while is used, so the current row is
         * always read first. With noofrows_n 10 and the cursor at row 20 of 25, rows 20 to 24 are
         * written.
         */
        public final String sql_FormatDataSet(Cursor resultset_o , String tagtemplat_c , String  addmytable_f,  int  noofrows_n , int  noofCols_n , String moveway, String tdattributes1_c, String tdattributes2_c,  int startpos_n )
        {
                String returnstring="";
                int f=0;
                int  counter_n=1;
              
                if  (resultset_o.getCount()<1) return returnstring;
                if  (tagtemplat_c.length()<1) tagtemplat_c="";
            
                // The <tr> wrappers, one for each of the two alternating colours, apply only to an
                // automatic table with no row template laid out one record per row.
                String firstitem  =  addmytable_f.equals("Y")  && moveway.equals("DOWN") && tagtemplat_c.equals("") ?"<tr "+ tdattributes1_c + " width = 8 height=20>":"";
                String seconditem =   addmytable_f.equals("Y")  && moveway.equals("DOWN") && tagtemplat_c.equals("") ? "<tr "+ tdattributes2_c + " width = 8 height=20>":"";
                String lastitem   =    addmytable_f.equals("Y")  && moveway.equals("DOWN") && tagtemplat_c.equals("") ? "</tr>":"";
                String cellstart   =   addmytable_f.equals("Y")  && tagtemplat_c.equals("")?  "<td id='%%COLNAME%%_%%IDROWNO%%'>":"";
                String celend      =   addmytable_f.equals("Y")  && tagtemplat_c.equals("") ? "</td>":"";
                
                
                // Zero rows per page means every remaining record.
                if   (noofrows_n<1) noofrows_n = resultset_o.getCount();

                do   
                {
                    returnstring += f==0? firstitem:seconditem;
           
                    if (tagtemplat_c.length()<1)
                    {
                         for (int FS=0;FS < resultset_o.getColumnCount(); FS++)
                        {
                                      // Empty values are written as a non-breaking space so the
                                      // cell keeps its shape.
                                      String cellcdat =PubFun.isNULL(resultset_o,resultset_o.getColumnName(FS),"").equals("") ?  cellstart+"&nbsp"+celend  :cellstart+PubFun.isNULL(resultset_o,resultset_o.getColumnName(FS),"").trim()+ celend;    
                                      returnstring +=cellcdat.replaceAll("%%COLNAME%%",resultset_o.getColumnName(FS)).replaceAll("%%IDROWNO%%",String.valueOf(counter_n));
                        }
                    }
                    else
                    {
                            	// SRNO continues across pages: start position 20 and the first
                            	// record give 21.
                            	String rowtemplate_c= tagtemplat_c.replaceAll("(?i)%%SRNO%%",String.valueOf((startpos_n+counter_n)));
                                // f switches between 0 and 1 after each record, so %%BGCOLOR%%
                                // alternates between the two colour attributes.
                                if(f==0) rowtemplate_c = rowtemplate_c.replaceAll("%%BGCOLOR%%",tdattributes1_c);
                                else rowtemplate_c = rowtemplate_c.replaceAll("%%BGCOLOR%%",tdattributes2_c);
                                returnstring+= applyTemplateToThisRecord(  resultset_o,  rowtemplate_c );
                    }

                    returnstring += lastitem ;

                   if   (!moveway.equals("DOWN"))
                    { if (noofCols_n>0) if  (counter_n%noofCols_n==0)   returnstring +="</tr><tr>";  }
                    counter_n+=1;
                    f= f==0?1:0;
               }
               while (((resultset_o.moveToNext())) && counter_n<=noofrows_n);

               // Closes the last open row of the RIGHT layout in an automatic table.
               if   (addmytable_f.equals("Y") && !moveway.equals("DOWN"))
               {    if   (noofCols_n>0)      returnstring+="</tr>"  ; }

                returnstring   +=        addmytable_f.equals("Y") ? "</TR>" : "";
                return returnstring;
        }

	/**
	 * As SqlFormat calls it, totnorows is the page count, totpgs the current page and rc the
	 * record count. It builds a hidden form posting sqlreportpagenumber, a script that submits it,
	 * and a row of page links with previous and next arrows.
	 */
	public final String makeSqlReportPageLinks(int totnorows , int totpgs, int rc, String gotodiv) {
		  String returnin           = "";
		  long counterloop=0;
	      int p_point               = 0  ;
	      int n_point              =0;
		  
          try
          {
                returnin = gotodiv + "<form name = 'tagsqlreport_autosubmit' action = '  ' method = post >";
                returnin += "<input type = 'hidden' name =  'sqlreportpagenumber' value = '1'> ";
                returnin += "</form>";

                returnin += "<SCRIPT LANGUAGE='javascript'>\r\n";
                returnin += "function MakeSqlReportPageLinkSubmit(i)\r\n{\r\n";
                returnin += "document.tagsqlreport_autosubmit.sqlreportpagenumber.value = i;\r\n";
                returnin += "document.tagsqlreport_autosubmit.submit();  \r\n}\r\n";
                returnin += "</SCRIPT>\r\n";
                returnin += "Page <B>" + totpgs + "</B> of " + totnorows + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Select Page : %%PREVIOUSPAGE%% ";

                // Beyond ten pages, a window of pages around the current one is shown and shifted
                // to stay in range. Page 3 of 30 gives -2..8, shifted to 1..10. Page 28 of 30
                // gives 23..33; the upper end is cut to 30 and the lower end lowered by 2 to 21.
                if (   totnorows>10 )
                      {
                          p_point            = totpgs - 5;
                          n_point           = totpgs + 5;
                          if   ( p_point < 1 )
                          {
                              n_point           += p_point * -1;
                              p_point            = 1;
                          }
                          if   ( n_point >= totnorows )
                          {
                              p_point           -= n_point - totnorows - 1;
                              n_point           = totnorows;
                          }
                 }
                 else
                       {
                           n_point = totnorows;
                           p_point           = 1;
                       }

                       counterloop=p_point;
                       while (counterloop<=n_point)
                       {
                           // The current page is shown bold without a link.
                           if (totpgs == counterloop)
                           {
                               returnin += "<b>&nbsp;" + counterloop + "&nbsp;</b>";
                           }
                           else
                           {
                               returnin += "&nbsp;" +"<a href='javascript:MakeSqlReportPageLinkSubmit(" + counterloop + ")'>" + counterloop + "</a>" + "&nbsp;";
                           }
                           // A line break follows each page number divisible by 20.
                           if   (counterloop % 20 == 0)         returnin += "<BR>";
                           counterloop+=1;
                       }

                           returnin += "%%NEXTPAGE%%";
                           // The next arrow links only when the current page is below the page
                           // count and there are more than two records; otherwise it is a plain
                           // image.
                           returnin = returnin.replaceAll("%%NEXTPAGE%%", (totpgs < totnorows && rc>2) ?   "<A href='javascript:MakeSqlReportPageLinkSubmit(" + String.valueOf(( totpgs + 1)) + ")'><img src='./dyimg/rightarrow.gif' border=0 align= 'absbottom'></A>" : "<img src='./dyimg/rightarrow.gif' border=0 align= 'absbottom'>");
                           returnin = returnin.replaceAll("%%PREVIOUSPAGE%%", (totpgs > 1)  ?  "<A href='javascript:MakeSqlReportPageLinkSubmit(" + String.valueOf( ( totpgs - 1)) + ")'><img src='./dyimg/leftarrow.gif' border=0 align= 'absbottom'></A>" : "<img src='./dyimg/leftarrow.gif' border=0 align= 'absbottom'>");
             }catch(Exception e1) { Logger.log( e1.toString() , true );   returnin=e1.toString(); }
            return returnin;
	     }

	/**
	 * Fills every %%COLUMN%% placeholder with the current row's trimmed value; an empty value
	 * removes its placeholder.
	 */
	public final String applyTemplateToThisRecord(Cursor paramRS, String templatefinal) { 
		  String returnstring_f   = "";
		  returnstring_f = templatefinal.toString();
		  try
		  {
			 int total_colm       = paramRS.getColumnCount() ;
		     int iloop             = 0;
		     String prevColumnName_c ="";
		     String thisColName_c="", thisColValue_c="";
		         
			while (iloop < total_colm)
             {
                thisColName_c = paramRS.getColumnName(iloop);
                thisColValue_c= PubFun.isNULL(paramRS, thisColName_c,"").trim();

                if (thisColValue_c.equals(""))
                    {
                        returnstring_f = returnstring_f.replaceAll("%%"+thisColName_c+"%%","");
                    }
                    else
                    {
                            // Textarea tags in a value become <$$TA$$> markers so that the value
                            // cannot open or close a textarea in the page; scanVariables turns
                            // them back.
                            if (thisColValue_c.indexOf("textarea")+1>0) {   thisColValue_c = thisColValue_c.replaceAll("(?i)<textarea","<\\$\\$TA\\$\\$>").replaceAll("(?i)< textarea","<\\$\\$TA\\$\\$>").replaceAll("(?i)</textarea","</\\$\\$TA\\$\\$>"); }

                            // When a column has the same name as the one before it, the value goes
                            // to the name followed by the column index: two columns named ID at
                            // indexes 0 and 1 fill %%ID%% and %%ID1%%.
                            if   (thisColName_c.equals(prevColumnName_c) )
                            {
                                   returnstring_f   =  returnstring_f.replaceAll("(?i)%%"+thisColName_c+String.valueOf(iloop).trim()+"%%",Matcher.quoteReplacement(thisColValue_c)  );
                            }
                            else
                            {
                                    returnstring_f  = returnstring_f.replaceAll("(?i)%%"+ thisColName_c+ "%%",Matcher.quoteReplacement(thisColValue_c) );
                             }
                    }

                prevColumnName_c = thisColName_c;
                iloop=iloop+1;
             }// totalcolumns
             
		  }catch(Exception e)  {   Logger.log(  "error in applyTemplateToTHisRecord"+e.toString() , true ); } 
          return returnstring_f;
	}

	  /**
	   * Merges the template with each record and splits the result at the first [<$>]: the text
	   * before it is the body and the text after it the subject. "Hi[<$>]Subj" gives body "Hi" and
	   * subject "Subj". The merged text must contain the delimiter, or substring throws out of
	   * this method.
	   */
	  public final String mergeAndMail( Cursor resultset_o  , String templateto_c   )
	  {
	        String 		qrystr_c="";   String subject_c=""; String mbody_c=""; String frommail_c=""; String tomail_c="";

	        // A result with rows must be positioned on its first row, since the loop reads before
	        // it moves.
	        if(resultset_o.getCount()<1)    return "No Records To Send Email";

	    
	        int cnt_n=1;
	        do
	        {
	                // A template of one character or less sends nothing, but the serial number
	                // still counts up.
	                if  (templateto_c.length()>1)
	                {
	                    qrystr_c =  applyTemplateToThisRecord(  resultset_o,  templateto_c.replaceAll("(?i)%%SRNO%%",String.valueOf(cnt_n).trim()) );  //When Merged for email, for each record we will send with a Sno;
	                    frommail_c   = PubFun.isNULL(resultset_o,"mailfrom","");
	                    tomail_c= PubFun.isNULL(resultset_o,"mailto","");
	                    subject_c    = qrystr_c.substring((qrystr_c.indexOf(TagDelimeter) + 1) + TagDeliLen-1);
	                    mbody_c     = qrystr_c.toString().substring(0,qrystr_c.toString().indexOf(TagDelimeter));
	                    
	                    SendMail( frommail_c, tomail_c,       mbody_c, subject_c);
	                }
	                cnt_n+=1;
	         }while (resultset_o.moveToNext()  );
	      return "Records Processed";
      }
	  
		  /**
		   * Runs the dyquery of the tag named by the request value dypage after filling its
		   * variables. A query identical to the last one run successfully is not run again and
		   * counts as success; an exception sets YkodeError and returns false.
		   */
		  public final  boolean genericAddToDB( VMS3DB db )
		  {
		        String qryfromtagname_c = "";
		        Boolean succesf = false;
		        try
		        {
		            qryfromtagname_c = db.GetColValue("select dyquery from "+ TagNameTableName +" where upper(ltrim(rtrim(tagname))) = upper(ltrim(rtrim('"+ getRequest("dypage").trim().replace("'", "''") +"')))") ;
		            qryfromtagname_c = scanVariables(qryfromtagname_c  );
		            if   (qryfromtagname_c.equals( getSession("LastQueryExecuted") )) {  return true; }
		            // The escapes [~^%^~] and [~^$^~] become %% and [<$>] only after variable
		            // scanning, so they pass through substitution unchanged.
		            qryfromtagname_c = PubFun.replaceAll("[~^$^~]","[<$>]",qryfromtagname_c.replace("[~^%^~]","%%") ,true);
		            db.YkodeExecuteQuery(qryfromtagname_c);
		            // Success is an empty error text; only then is the query remembered in the
		            // session for the repeat check above.
		            if   (db.YkodeError.length() <= 0)
		                {
		                	succesf=true; setMySession("LastQueryExecuted" , qryfromtagname_c );
		                }

		       } catch(Exception e1 ) {   YkodeError = e1.toString();  }
		   return succesf;
		  }
		  
		  
		    /**
		     * Fills %%NAME%% variables for SQL, looking names up in the case written: session
		     * first, then request data. setMySession stores upper-case keys, so only names written
		     * in upper case find session values. A name found nowhere becomes the word null; a
		     * failure inside the loop returns the text unchanged.
		     */
		    public final String scanVariables(String val )
		    {
		        String []    allQueryvars;
		        String       opstr_c   = "";
		        String       checkstring_c = "";
		        String       val_c         = "";
		        String       result_c      = val;
		        try
		        {
		           allQueryvars = findTagList(val, "%%");
		        }   catch(Exception e1) {    return null;  }
		        if (allQueryvars==null) return val;
		        try
		        {
				   int i_n;
				   int  iLast = allQueryvars.length-1;
				   for (i_n=0;i_n <= iLast;i_n++)
				     {
		                    opstr_c =  allQueryvars[i_n].trim() ;
		                    checkstring_c=  "%%"+allQueryvars[i_n].trim()+"%%";
		                    // Names of one character or less are left in place.
		                    if (opstr_c.length() > 1)
		                        {
		                            val_c = MySession.containsKey(opstr_c)? getSession(opstr_c) : MyRequestData.containsKey(opstr_c) ?  getRequest(opstr_c) : "null";

		                            val_c = val_c.replaceAll("(?i)<\\$\\$TA\\$\\$>","<textarea");
		                            val_c = val_c.replaceAll("(?i)</\\$\\$TA\\$\\$>","</TextArea");
		                            val_c = val_c.replaceAll("'","''");
		                            // A missing value written inside quotes, as in a='%%NAME%%',
		                            // has its quotes removed too, giving a=null so SQL receives
		                            // NULL instead of the text 'null'.
		                            if   (val_c.equals("null"))  {  result_c = result_c.replaceAll("'"+checkstring_c+"'",val_c); }
		                            result_c = result_c.replaceAll(checkstring_c,Matcher.quoteReplacement(val_c));
		                    }
		           }//loop till last
		           return result_c;

		        }   catch(Exception e1) {    return val;  }
		    }
		    
	    /**
	     * Splits name=value pairs on '&' and cuts each at its first '='. "a=1&b=x=y" gives A=1 and
	     * B=x=y. Names are trimmed and upper-cased, values are kept as given, pairs without '='
	     * are dropped, and a repeated name keeps its last value.
	     */
	    public final Hashtable<String,String>  splitParameters(   String  variables_c )
	    {
		        Hashtable<String,String> dy_formitem_o= new Hashtable<String,String>();
		        String[] parts;
	    	    parts = variables_c.split("&");
	            String split_n="";          	      
	            int i_n;
	            int  iLast = parts.length-1;
	            for (i_n=0;i_n <= iLast;i_n++)
	              {
	                   split_n = parts[i_n] ; 
	                   if (split_n.indexOf("=")+1 > 0) {   dy_formitem_o.put(  split_n.substring( 0,split_n.indexOf("=") ).trim().toUpperCase()  ,  split_n.substring((split_n.indexOf("=")+1))  ); }
	              } // till loop complete
	            return dy_formitem_o;
	    }
        /**
         * Passing the page name as both text and placeholder makes the return value the tag's
         * output alone.
         */
        public String GetTag( String pageName_c ,  String  tagsParameters_o , Context con_o  ){
              try{
              VMS3DB AppDb= VMS3DB.getInstance( con_o );	
              return    createTag( AppDb, pageName_c ,"G",pageName_c,"N",  tagsParameters_o  ,pageName_c,pageName_c   );
                      
                    }catch( Exception ex) {	Logger.log("Error "+ex.toString() , true ); 	return ( "Error "+ex.toString() );} 
        }
	    /**
	     * Fills the tag template with the given page tag and parameters
	     * and shows the result in the given WebView.
	     * @param  pageName_c  tag that replaces %%page%% in the template
	     * @param  tagsParameters_o  tag parameters (name=value&amp;...)
	    */  	
        public final Boolean ShowTag( String pageName_c ,  String  tagsParameters_o , WebView webView ,  Context con_o  ){
            String newHtmlContent = ""; 
            String pathOfTagHtmlFile = "";   	
              try{
            	String tagTemplate = PubFun.GetRawFileInString( R.raw.tagtemplate , con_o );
            	   		            	      
              	        // The HTML path placeholder is filled first, so it is no longer among the
              	        // %% names found next.
              	        newHtmlContent      =    PubFun.replaceAll("%%s_htmlpath%%", "file://"+ PubVar.AppSettings.AppHtmlPath, tagTemplate,true );
              	        final String[] listOfTagsInTemplate  = findTagList( newHtmlContent , "%%"  );
              	        // A template without %% names is discarded and the page is the tag's
              	        // output alone.
              	        if ( listOfTagsInTemplate==null ) {
              	        	newHtmlContent = createTag( VMS3DB.getInstance( con_o ), pageName_c ,"G",pageName_c,"N",  tagsParameters_o  ,pageName_c,pageName_c   );
              	        	}else {
              	        		String templatepattern = ""; String  varname="";
              	               for (int i_n =0 ;i_n < listOfTagsInTemplate.length ; i_n++){
              	            	   templatepattern = "%%"+listOfTagsInTemplate[i_n]+"%%";   varname =  listOfTagsInTemplate[i_n];
              	            	  // %%page%% takes the requested page; every other %% name in the
              	            	  // template is expanded as a tag of that name, with the same
              	            	  // parameters.
              	            	  if ( listOfTagsInTemplate[i_n].equalsIgnoreCase("page") ) varname = pageName_c;
                          	       newHtmlContent =PubFun.replaceAll( templatepattern  ,  createTag( VMS3DB.getInstance( con_o ), varname ,"G",varname,"N",  tagsParameters_o  , varname,varname )  ,  newHtmlContent,true );                  	    	   
              	               } 	
              	        }
                      // Each call writes to the same TagName.html, replacing the page written
                      // before.
                      pathOfTagHtmlFile = CreateHTMLFile( newHtmlContent, "TagName" );
                         
                      if (    pathOfTagHtmlFile.length()>0  ) {   webView.loadUrl( "file://"+ pathOfTagHtmlFile );  return true; }
                          else { Toast.makeText( con_o, "Error Creating Page Content...Contact VMS Support Team", Toast.LENGTH_LONG).show(); return false;  }
                            
                      }catch( Exception ex) {      Logger.log("Error "+ex.toString() , true ); 	return false; }
        }
        
        /**
         * Writes the content to <AppHtmlPath>/<name>.html and returns that path. An empty result
         * from PubFun.CreateFile or an exception gives "", which ShowTag treats as failure.
         */
        private String CreateHTMLFile( String  finalHTMLContetStr_c , String fileNamePattern ) {
        	           String  filefullpath = "";
        	           int     createdFilelength  = 0;
        	try {
        	           filefullpath = PubVar.AppSettings.AppHtmlPath+"/"+fileNamePattern +".html";
        	      createdFilelength = PubFun.CreateFile( finalHTMLContetStr_c ,  PubVar.AppSettings.AppHtmlPath,  filefullpath  ).length();	 
           if     (  createdFilelength   > 0 ) { return filefullpath; }
	       else   {   return ""; }   
        	}catch ( Exception ex )  {   Logger.log("error in CreateHTMLFILE YKODEMINI"+ ex.toString() , true );    return "";   }
        }
        
        public final void SendMail(String frommailid_c, String tomailid_c, String mailbody_c, String mailsubject_c) {
        }
}

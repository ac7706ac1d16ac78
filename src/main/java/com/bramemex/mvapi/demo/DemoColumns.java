/*
 * Demo client that opens an MVConnection with username and password properties, creates a
 * statement, logs to the MVDEMO account and prints each row a query returns. main runs a LIST
 * command and then a subroutine call through the same statement, reading a fresh result set after
 * each execute. test passes the file, selection, sort and output columns to executeQuery as
 * separate strings and prints the column names before the rows. Both methods close the connection
 * in a finally block and print any MVException.
 */
package com.bramemex.mvapi.demo;

import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.MVStatement;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

import java.util.Properties;

public class DemoColumns
{
   public static void main(String[] args)
   {
       Properties props = new Properties();
       props.setProperty("username", "dm");
       props.setProperty("password", "");
       String url = "jdbc:mv:d3:localhost:9000";
       String account = "MVDEMO";
       
       MVConnection connection = null;
       try {
           connection = new MVConnection(url,props);            
           MVStatement mvStatement = connection.createStatement();
           connection.logTo(account, "");
           String query="LIST CUSTOMERS ID NAME ADDRESS CITY STATE ZIP PHONE BALANCE (I";
           mvStatement.execute(query);
           // The result set is fetched only after execute, and next() must be called before
           // getCurrentRow, which returns the whole current row as one string.
           MVResultSet results = mvStatement.getResultSet();
           while (results.next())
           {
               String row =  results.getCurrentRow();
               System.out.println(row);        
           }

           // subroutine call: name followed by attribute-mark separated parameters
           String subname = "hello";
           String parameters = "X" + MVString.AM + "Y" + MVString.AM + "Z";
           // The call string goes through the same execute used for the LIST command; with the
           // values above it is hello, AM, X, AM, Y, AM, Z.
           query= subname + MVString.AM + parameters;
           mvStatement.execute(query);
           results = mvStatement.getResultSet();
           
           while (results.next())
           {
               String row =  results.getCurrentRow();
               System.out.println(row);        
           }
           
       } catch (MVException e) {
           e.printStackTrace();
       } finally {
           // connection is still null when the MVConnection constructor throws, so close is
           // skipped in that case.
           if (connection != null) {
               try {
                   connection.close();
               } catch (MVException e) {
                   e.printStackTrace();
               }
           }
       }
   }

   public void test()
   {
       Properties props = new Properties();
       props.setProperty("username", "dm");
       props.setProperty("password", "");
       String url = "jdbc:mv:d3:localhost:9000";
       
       
       MVConnection connection = null;
       try {
           connection = new MVConnection(url,props);            
           MVStatement mvStatement = connection.createStatement();
           connection.logTo("MVDEMO", "");
           
           MVResultSet results=mvStatement.executeQuery("CUSTOMERS", "WITH CONTACTNAME = \"Robert]\" ", "BY CITY", "CONTACTNAME CITY", "");  
           // Column indexes run from 0 to getColumnCount() minus one and are read from the
           // getColumns() array.
           for (int i=0; i<results.getColumnCount(); i++)
               System.out.println(i + " " + results.getColumns()[i] + " ");
           while (results.next())
           {
               System.out.println(results.getCurrentRow());
           }
       } catch (MVException e) {
           e.printStackTrace();
       } finally {
           if (connection != null) {
               try {
                   connection.close();
               } catch (MVException e) {
                   e.printStackTrace();
               }
           }
       }
   }
}

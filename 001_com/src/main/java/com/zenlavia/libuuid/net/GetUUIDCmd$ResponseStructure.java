package com.zenlavia.libuuid.net;

import org.zenlavia.pack.DownloadConfig2;

/**
 * Filled from the response JSON by JsonConverterBuilder in GetUUIDCmd.
 */
class GetUUIDCmd$ResponseStructure extends DownloadConfig2
{

    /**
     * The return_code value that GetUUIDCmd treats as success.
     */
    static final String RETURN_CODE_SUCCESS = "SUCCESS";
    public String err_detail;
    public String return_code;
    public GetUUIDCmd$ResponseStructure$ReturnMsg return_msg;

    public String getErr_detail()
    {
        return err_detail;
    }

    public void setErr_detail(String s)
    {
        err_detail = s;
    }

    public String getReturn_code()
    {
        return return_code;
    }

    public void setReturn_code(String s)
    {
        return_code = s;
    }

    public GetUUIDCmd$ResponseStructure$ReturnMsg getReturn_msg()
    {
        return return_msg;
    }

    public void setReturn_msg(GetUUIDCmd$ResponseStructure$ReturnMsg returnmsg)
    {
        return_msg = returnmsg;
    }

}

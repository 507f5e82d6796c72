package com.zenlavia.libuuid.net;

/**
 * return_msg of a uuid reply: the device's uuid as the server encrypted it, in hex.
 */
class GetUUIDCmd$ResponseStructure$ReturnMsg
{
    public String apuuid;

    public String getApuuid()
    {
        return apuuid;
    }
}

/*
 * Static helpers for positions: decoding packed 4-byte coordinates into degrees, naming a compass
 * heading, hashing a GB2312-encoded string to lowercase SHA-256 hex, XOR-masking bytes with a
 * seeded generator, and two SOAP calls that convert a longitude/latitude pair or look up its
 * address. Both SOAP methods build a FormParams request, send it through SoapClient and split the
 * text reply on '|', falling back to the input or an empty address when the reply is not OK or
 * anything throws.
 */
package com.velvalio.androidgps;

import lib.soap.serialization.FormParams;
import lib.soap.serialization.RequestTask;
import lib.soap.transport.SoapClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GeoUtils {

    public static double decodeCoordinate(byte[] coordinate) {
        // Any array not exactly 4 bytes long decodes as 0; a null array throws
        // NullPointerException.
        if(coordinate.length != 4){
            return 0;
        }
        // Byte 0 is whole degrees, the low 6 bits of byte 1 are minutes, and bytes 2-3 form a
        // big-endian count of 1/10000 minute; e.g. {31, 0x0C, 0x13, 0x88} gives 31 + 12/60 +
        // 5000/10000/60 = 31.20833.
        double c = (coordinate[0] & 0xff) + (coordinate[1] & 0x3f) / 60.0 + ((((coordinate[2] & 0xff) << 8) + ((coordinate[3] & 0xff) << 0)) / 10000.0 / 60.0);
        // Bit 6 of byte 1 is the sign, so byte 1 = 0x4C gives the same 12 minutes but a negative
        // result; bit 7 is ignored.
        return c * (((coordinate[1] >> 6) & 1) != 0  ? -1 : 1);
    }

    public static String getDirection(int i)
    {
        // Exact multiples of 90 return a cardinal name at once, with both 0 and 360 giving 正北;
        // values strictly between fall through to a quadrant name, e.g. 135 gives 东南, while
        // negative headings or values above 360 return the empty string.
        String s = "";

        if(i == 0) return "正北";

        if (i > 0 && i < 90) s = "东北";

        if (i == 90) return "正东";

        if (i > 90 && i < 180) s = "东南";

        if (i == 180) return "正南";

        if (i > 180 && i < 270) s = "西南";

        if (i == 270) return "正西";

        if (i > 270 && i < 360) s = "西北";

        if (i == 360) return "正北";

        return s;
    }

    private static double EARTH_RADIUS_KM = 6378.137;

    public static String sha256Hex(String cmd) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Hashing the GB2312 bytes means text with Chinese characters hashes differently than its
        // UTF-8 form; an unsupported charset throws UnsupportedEncodingException.
        byte[] data = cmd.getBytes("GB2312");
        md.update(data, 0, data.length);
        byte[] hash = md.digest();

        StringBuffer sb = new StringBuffer();
        for(int i=0;i<hash.length;i++)
        {
            // The inner loop writes hi, then copies lo into hi and writes again, so each byte
            // becomes two lowercase hex digits, e.g. 0xA5 becomes "a5", giving 64 characters in
            // all.
            int hi = (hash[i] >>> 4) & 0x0F;
            int lo = hash[i] & 0x0F;
            // 先写高4位，再写低4位
            for(int j = 0;j<2;j++)
            {
                if(hi >= 0 && hi <= 9)
                {
                    sb.append((char)(hi + '0'));
                }else
                {
                    sb.append((char)(hi - 10 + 'a'));
                }
                hi = lo;
            }
        }
        return sb.toString();
    }

    public static byte[] scramble(long t, byte[] ba)
    {
        // A zero seed is replaced by 1, so seeds 0 and 1 produce the same mask.
        if(t==0)
            t = 1;
        for(int i=0;i<ba.length;i++)
        {
            // Each step reduces t modulo lcgModulus, multiplies, adds the increment and keeps only
            // the low 32 bits; bits 20 to 27 of the new state are XORed into the current byte.
            t = (lcgMultiplier * (t %lcgModulus) + lcgIncrement) & Long.parseLong("4294967295");
            ba[i] ^= (byte)((t >> 20) & 0xFF);
        }
        // The array is changed in place and returned; XOR undoes itself, so calling scramble again
        // with the same seed restores the original bytes.
        return ba;
    }

    /**
     * Generator parameters for scramble; changing any of them changes every masked byte.
     */
    static long lcgModulus = Long.parseLong("2431777510");
    static long lcgMultiplier = Long.parseLong("4069648394");
    static long lcgIncrement = Long.parseLong("1928915330");

    public static String[] convertCoordinates(double x, double y)
    {
        String lon = Double.toString(x);
        String lat = Double.toString(y);
        String[] result = new String[2];
        try
        {
            SoapClient client = new SoapClient("http://service.example/MobileService.asmx");
            FormParams params1 = new FormParams("http://namespace.example/", "GetMapLonLat");
            params1.addParam("Lon", lon);
            params1.addParam("Lat", lat);
            RequestTask rt = new RequestTask();
            rt.enableSoap = true;
            rt.payload = params1;
            client.invoke("http://namespace.example/GetMapLonLat", rt);

            String response = rt.getResponse().toString();
            // A reply "OK|a,b" yields a and b as strings; a reply without a comma throws and is
            // caught, so the input coordinates are returned as Double.toString made them.
            String[] res = response.split("\\|");
            if(res[0].equals("OK"))
            {
                String s = res[1];
                String[] t = s.split(",");
                result[0] = t[0];
                result[1] = t[1];
            }else
            {
                result[0] = lon;
                result[1] = lat;
            }

        }catch (Exception ex)
        {
            result[0] = lon;
            result[1] = lat;
            ex.printStackTrace();
        }

        return  result;
    }

    public static String getAddress(double x, double y)
    {
        String address = "";
        try
        {
            String lon = Double.toString(x);
            String lat = Double.toString(y);

            SoapClient client = new SoapClient("http://service.example/MobileService.asmx");
            FormParams params1 = new FormParams("http://namespace.example/", "GetAddressByMapLonLat");
            params1.addParam("Lon", lon);
            params1.addParam("Lat", lat);
            RequestTask rt = new RequestTask();
            rt.enableSoap = true;
            rt.payload = params1;
            client.invoke("http://namespace.example/GetAddressByMapLonLat", rt);

            String response = rt.getResponse().toString();
            // The -1 limit keeps trailing empty fields so indexes 1 to 5 exist when six fields
            // arrive; fewer fields throw and are caught, returning the empty string.
            String[] res = response.split("\\|", -1);

            if(res[0].equals("OK"))
            {
                if(!res[1].equals(""))
                {
                    // Fields 1 to 5 are joined with no separator; an empty field 1 leaves the
                    // address empty.
                    address = res[1] + res[2] + res[3] + res[4] + res[5];
                }
            }
        }catch (Exception ex)
        {
            address = "";
            ex.printStackTrace();
        }
        return address;
    }
}

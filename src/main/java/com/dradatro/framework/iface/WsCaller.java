/*
 * Sends one SOAP request to the configured web service and turns the reply into a typed response
 * through the supplied parser. The interface configuration, looked up by code, supplies the
 * request template, the timeout and the code. invoke stamps the template data with the time, an
 * authentication hash and the operator, renders the template, optionally compresses it, and posts
 * it. Every failure path, from missing configuration to network errors, writes a fault code and
 * description into the parser's response and returns it instead of throwing. asyncInvoke runs the
 * same call as a background task and reports to a handler.
 */
package com.dradatro.framework.iface;

import android.os.AsyncTask;

import com.dradatro.framework.base.BaseTaskHandler;
import com.dradatro.framework.base.BaseXmlParser;
import com.dradatro.framework.base.ExceptionHandler;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.iface.bo.InterfaceBO;
import com.dradatro.framework.iface.vo.InterfaceVO;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.util.DateUtils;
import com.dradatro.framework.util.StringUtils;
import com.dradatro.framework.util.ZLibUtils;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * WebService接口调用类
 */
public class WsCaller<T extends BaseWsResponse> {

    private String url;

    private BaseXmlParser<T> parser;

    private InterfaceBO interfaceBO;

    private InterfaceVO interfaceVO;

    /**
     * Shared by every call on this caller: invoke(TemplateData) replaces it, while invoke(String)
     * reuses whatever was set last, which may be the constructor's value.
     */
    private TemplateData templateData;

    private String operator;

    public WsCaller(TemplateData templateData, String operator, BaseXmlParser<T> parser) {
        this.operator = operator;
        this.templateData = templateData;
        this.parser = parser;
        this.url = GlobalInfo.getWsUrl();
        interfaceBO = new InterfaceBO(null);
    }

    public WsCaller(String operator, BaseXmlParser<T> parser, String interfaceCode) {
        this(null, operator, parser);
        this.interfaceVO = interfaceBO.get(interfaceCode);
    }

    public WsCaller(String operator, BaseXmlParser<T> parser) {
        this(null, operator, parser);
    }

    public T invoke(TemplateData templateData) {
        this.templateData = templateData;
        // Without configuration for the code, no request is sent, and the parser's response
        // carries the nointerface fault.
        if (interfaceVO != null) {
            return invoke(interfaceVO.parameterTmp, interfaceVO.timeOut, interfaceVO.code);
        }
        else {
            parser.getResponse().faultCode = "nointerface";
            parser.getResponse().faultDesc = "没有找到接口配置信息，调用失败！";
            return parser.getResponse();
        }
    }

    public T invoke(TemplateData templateData, String interfaceCode) {
        this.interfaceVO = interfaceBO.get(interfaceCode);
        return invoke(templateData);
    }

    public void asyncInvoke(final TemplateData templateData, final BaseTaskHandler<Void, T> taskHandler) {
        // onPreExecute and onPostExecute run on the main thread and the call itself on a
        // background thread, so the handler receives the same response the synchronous invoke
        // would return.
        new AsyncTask<Void, Void, T>() {

            @Override
            protected void onPreExecute() {
                if (taskHandler != null) {
                    taskHandler.doPreExecute();
                }
            }

            @Override
            protected T doInBackground(Void... param) {
                return invoke(templateData);
            }

            @Override
            protected void onPostExecute(T result) {
                if (taskHandler != null) {
                    taskHandler.doPostExecute(result);
                }
            }
        }.execute();
    }

    public T invoke(String interfaceCode) {
        interfaceVO = interfaceBO.get(interfaceCode);
        return invoke(templateData);
    }

    public T invoke(String template, int timeOut, String interfaceCode) {
        // With no network, the call fails at once with the nonet fault.
        if (!GlobalInfo.getNetWorkStatus()) {
            parser.getResponse().faultCode = "nonet";
            parser.getResponse().faultDesc = "无法连接网络，请先进行设置!";
            return parser.getResponse();
        }

        try {
            String date = DateUtils.getCurrentDateTimeStr();
            // The same timestamp goes into the request and into the AuthCode hash, which is the
            // MD5 of that timestamp followed by the author key.
            templateData.putString("Time", date);// 时间戳
            // 对身份验证码加密后回传
            templateData.putString("AuthCode", StringUtils.getMD5(date + GlobalInfo.getAuthorKey()));
            templateData.putString("Operator", operator);
            // Rendering comes after the three stamps are added, so those values are present in the
            // data the template is rendered with.
            template = templateData.renderToString(template);

            Logger.debug("发送XML:" + template);

            SoapObject request = new SoapObject(url, GlobalInfo.METHOD_NAME);
            // The same compress setting decides below whether the reply is decompressed, so both
            // directions follow one setting.
            if (GlobalInfo.isCompress()) {
                request.addProperty(GlobalInfo.PARAMETER_NAME, ZLibUtils.compress(template));
            }
            else {
                request.addProperty(GlobalInfo.PARAMETER_NAME, template);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = request;
            new MarshalBase64().register(envelope);// 序列化

            // The timeout is in seconds: a configured 0 falls back to 10, giving 10000 ms, while
            // 30 gives 30000 ms.
            if (timeOut == 0) {
                timeOut = 10;
            }

            BaseHttpTransportSE transport = new BaseHttpTransportSE(url, timeOut * 1000);
            transport.debug = false;
            transport.call(null, envelope);
            // A null SOAP result falls through to return the parser's response as it stands, with
            // no fault code set.
            if (envelope.getResponse() != null) {
                String xml = "";
                Object soapResponse = envelope.getResponse();
                if (GlobalInfo.isCompress()) {
                    xml = ZLibUtils.decompress(soapResponse.toString());
                }
                else {
                    xml = soapResponse.toString();
                }

                Logger.debug("返回XML:" + xml);
                return parser.getResponse(xml);
            }
        }
        catch (SocketTimeoutException e) {// 连接超时
            Logger.error(Logger.LOG_SYSTEM_ERROR, e, "请求接口连接超时!");
            catchException(interfaceCode, "请求接口连接超时!", e);
        }
        catch (SocketException e) {
            String message = ExceptionHandler.getErrorMessage(e);
            // A timeout reported as a plain SocketException gets the timeout message; other socket
            // errors get the network message followed by the error text.
            if (message.indexOf("The operation timed out") > -1) {
                message = "调用服务超时！";
            }
            else {
                message = "调用服务出现网络异常!\n" + message;
            }
            catchException(interfaceCode, message, e);
        }
        catch (Exception e) {
            catchException(interfaceCode, "调用服务失败!\n" + ExceptionHandler.getErrorMessage(e), e);
        }
        return parser.getResponse();
    }

    /**
     * Clears any body values already parsed, so a failed call returns no body data, then records
     * the callfailt fault and logs the interface code.
     */
    private void catchException(String interfaceCode, String message, Exception e) {
        parser.getResponse().getHashMap().clear();
        parser.getResponse().faultCode = "callfailt";
        parser.getResponse().faultDesc = message;
        Logger.error(Logger.LOG_SYSTEM_ERROR, e, "调用接口[" + interfaceCode + "]异常！");
    }
}

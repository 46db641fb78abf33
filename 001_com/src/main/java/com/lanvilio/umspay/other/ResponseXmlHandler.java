/*
 * Fills response data objects from the SAX events of one response message, choosing the message
 * type from the static XmlParser.currentTag, which must be set before parsing starts and must not
 * be null, since every callback calls equals on it. startDocument creates fresh result objects for
 * the parse. startElement clears elementText and raises the in* flag for each element it
 * recognises. characters sends text to the setter chosen by the message type and the raised flag.
 * endElement lowers that flag, and for cardDetail and orderInfo it appends the finished record to
 * a static list; callers read the results through the getters once parsing ends.
 */
package com.lanvilio.umspay.other;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * 响应报文的SAX解析处理器，按当前报文类型把各节点内容填入对应的数据对象。
 *
 */
public class ResponseXmlHandler
        extends DefaultHandler {

    /**
     * Only fixes tag names and clears flags; the result objects stay null until startDocument
     * runs, so every getter returns null on a handler that has not yet parsed a document.
     */
    public ResponseXmlHandler() {
        cardDetailTag = "cardDetail";
        panTag = "pan";
        timeTag = "time";
        transCountTag = "transCount";
        cardAliasTag = "cardAlias";
        inCardDetail = false;
        inPan = false;
        inTime = false;
        inTransCount = false;
        inCardAlias = false;
        cardTypeTag = "cardType";
        bankNameTag = "bankName";
        inCardType = false;
        inBankName = false;
        merchantNameTag = "merchantName";
        merchantOrderIdTag = "merchantOrderId";
        merchantOrderTimeTag = "merchantOrderTime";
        merchantOrderAmtTag = "merchantOrderAmt";
        merchantOrderDescTag = "merchantOrderDesc";
        inMerchantName = false;
        inMerchantOrderId = false;
        inMerchantOrderTime = false;
        inMerchantOrderAmt = false;
        inMerchantOrderDesc = false;
        payStatusTag = "payStatus";
        orderInfoTag = "orderInfo";
        inPayStatus = false;
        inOrderInfo = false;
        listTag = "List";
        inMobileMacAlt = false;
        mobileMacTag = "mobileMac";
        inMobileMac = false;
        configTag = "config";
        versionTag = "version";
        frontPubKeyTag = "frontPubKey";
        umsPinPubKeyTag = "umsPinPubKey";
        umsPassPubKeyTag = "umsPassPubKey";
        inConfig = false;
        inFrontPubKey = false;
        inUmsPinPubKey = false;
        inUmsPassPubKey = false;
        inOrderCount = false;
        orderCountTag = "orderCount";
        inCreditCard = false;
        inDebitCard = false;
        creditCardTag = "creditCard";
        debitCardTag = "debitCard";
        respCodeTag = "respCode";
        respDescTag = "respDesc";
        sessionIdTag = "sessionId";
        configFileTag = "configFile";
        inSessionId = false;
        inConfigFile = false;
        inRespCode = false;
        inText = false;
        loginNameTag = "loginName";
        loginNumTag = "loginNum";
        userNameTag = "userName";
        idTypeTag = "idType";
        idNoTag = "idNo";
        boxSidTag = "boxSid";
        randomTag = "random";
        inLoginName = false;
        inLoginNum = false;
        inUserName = false;
        inIdType = false;
        inIdNo = false;
        inBoxSid = false;
        inRandomAlt = false;
        inRandom = false;
    }

    /**
     * Holds the orderCount text, filled only while currentTag is ORDER_LIST; the object is
     * replaced at each startDocument.
     */
    public ResponseSummary getSummary() {
        return summary;
    }

    /**
     * Filled by cardType and bankName text only when currentTag is CARD_TYPE.
     */
    public CardTypeData getCardTypeData(){
        return cardTypeData;
    }

    /**
     * Carries respCode and the accumulated respDesc text for every message type except MOBILE,
     * config_tag and supportbank, which write elsewhere or not at all.
     */
    public ResponseResult getResponseData() {
        return responseData;
    }

    /**
     * Filled when currentTag is MERCHANT; the MERCHANT_ORDER type uses the same element names but
     * fills the separate object returned by getMerchantOrder.
     */
    public OrderInfo getMerchantData() {
        return merchantData;
    }

    /**
     * Filled only for MOBILE messages, which keep their own respCode and text instead of using
     * responseData.
     */
    public MobileData getMobileData() {
        return mobileData;
    }

    /**
     * Holds the login fields of a CARD_LOGIN message; any cardDetail records in the same message
     * go to the static cardDetails list instead.
     */
    public CardInfo2 getLoginData() {
        return loginData;
    }

    /**
     * Receives the version attribute and the three key texts only when currentTag is config_tag.
     */
    public ConfigData getConfigData() {
        return configData;
    }

    /**
     * Filled only for MERCHANT_ORDER messages, separate from the MERCHANT result in merchantData.
     */
    public OrderInfo getMerchantOrder() {
        return merchantOrder;
    }

    /**
     * SAX may deliver one element's text across several calls. Each call passes only its own
     * slice. The keys and the session id receive the element's text so far, the other setters
     * that slice, while responseData.appendText accumulates slices.
     * Which target gets the text depends on XmlParser.currentTag, set outside this handler before
     * parsing, and on the in* flags set by startElement.
     */
    @Override
    public void characters(char ch[], int start, int length)
    {
        textBuffer.append(ch, start, length);
        // Collected before any branch is chosen, so the key and session id setters below can see
        // everything received since the last start tag.
        elementText.append(ch, start, length);
        // Holds just this callback's slice; every setter except the key and session id setters
        // receives it.
        String charInfo = new String(ch, start, length);
        // 按当前报文类型把节点内容写入对应对象
        if (XmlParser.currentTag.equals("config_tag")) {
            // Because the whole text so far is passed each time, a later slice overwrites an
            // earlier value: a key split as "ABC" then "DEF" is set to "ABC", then to "ABCDEF",
            // and the last value stands.
            if (inFrontPubKey) {
                configData.setFrontPubKey(elementText.toString());
            }
            else if (inUmsPinPubKey) {
                configData.setUmsPinPubKey(elementText.toString());
            }
            else if (inUmsPassPubKey) {
                configData.setUmsPassPubKey(elementText.toString());
            }
        } else if (XmlParser.currentTag.equals(ElementType.RESPONSE)) {
            if (inSessionId) {
                // Written to a static field, so the session id outlives this handler and is seen
                // by any code reading AppState.
                AppState.sessionId = elementText.toString();
            }else if (inConfigFile) {
                // Appends each slice; this depends on startElement resetting configFile to an
                // empty string when configFile opens. With slices "ab" and "cd" the result is
                // "abcd".
                AppState.configFile += charInfo;
            }else
            if (inRespCode) {
                responseData.setRespCode(charInfo);
            } else {
                // Whitespace between elements, and text inside elements with no raised flag,
                // reaches this point and is dropped here.
                if (!inText) {
                    return;
                }
                // Accumulates every slice of respDesc; responseData is recreated in startDocument,
                // so text from an earlier document is not carried over.
                responseData.appendText(charInfo);
            }
        } else if (XmlParser.currentTag.equals(ElementType.ERROR)) {
            if (inRespCode) {
                responseData.setRespCode(charInfo);
            } else {
                if (!inText) {
                    return;
                }
                responseData.appendText(charInfo);
            }
        } else if (XmlParser.currentTag.equals(ElementType.CARD_LOGIN)) {
            // The flags are tested in a fixed order and the first one raised wins; each flag is
            // lowered when its element closes, so normally only one of them is raised at a time.
            if (inLoginName) {
                loginData.setLoginName(charInfo);
            } else if (inLoginNum) {
                loginData.setLoginNum(charInfo);
            } else if (inUserName) {
                loginData.setUserName(charInfo);
            } else if (inRandom) {
                loginData.setRandom(charInfo);
            } else if (inIdType) {
                loginData.setIdType(charInfo);
            } else if (inIdNo) {
                loginData.setIdNo(charInfo);
            } else if (inBoxSid) {
                loginData.setBoxSid(charInfo);
            } else if (inRandomAlt) {
                loginData.setLoginName(charInfo);
            } else if (inPan) {
                // Writes to the CardInfo created at the latest cardDetail start tag, which
                // endElement then appends to cardDetails.
                cardDetailData.setPan(charInfo);
            } else if (inTime) {
                cardDetailData.setTime(charInfo);
            } else if (inTransCount) {
                cardDetailData.setTransCount(charInfo);
            } else if (inCardAlias) {
                cardDetailData.setCardAlias(charInfo);
            } else if (inCardType) {
                cardDetailData.setCardType(charInfo);
            } else if (inBankName) {
                cardDetailData.setBankName(charInfo);
            } else if (inRespCode) {
                responseData.setRespCode(charInfo);
            } else {
                if (!inText) {
                    return;
                }
                responseData.appendText(charInfo);
            }
        } else if (XmlParser.currentTag.equals(ElementType.CARD_TYPE)) {
            // cardType and bankName here go to cardTypeData, although the same flags send the text
            // to cardDetailData or to the bank arrays under other message types.
            if (inCardType) {
                cardTypeData.setCardType(charInfo);
            } else if (inBankName) {
                cardTypeData.setBankName(charInfo);
            } else if (inRespCode) {
                responseData.setRespCode(charInfo);
            }else {
                if (!inText) {
                    return;
                }
                responseData.appendText(charInfo);
            }
        } else if (XmlParser.currentTag.equals(ElementType.MERCHANT)) {
            if (inMerchantName) {
                merchantData.setMerchantName(charInfo);;
            } else if (inMerchantOrderId) {
                merchantData.setMerchantOrderId(charInfo);;
            } else if (inMerchantOrderTime) {
                merchantData.setMerchantOrderTime(charInfo);;
            } else if (inMerchantOrderAmt) {
                merchantData.setMerchantOrderAmt(charInfo);;
            } else if (inMerchantOrderDesc) {
                merchantData.setMerchantOrderDesc(charInfo);;
            } else if (inRespCode) {
                responseData.setRespCode(charInfo);
            } else {
                if (!inText) {
                    return;
                }
                responseData.appendText(charInfo);
            }
        } else if (XmlParser.currentTag.equals(ElementType.MERCHANT_ORDER)) {
            // Same element names as the MERCHANT branch, but the values land in merchantOrder, so
            // the two message types fill distinct objects.
            if (inMerchantName) {
                merchantOrder.setMerchantName(charInfo);
            } else if (inMerchantOrderId) {
                merchantOrder.setMerchantOrderId(charInfo);
            } else if (inMerchantOrderTime) {
                merchantOrder.setMerchantOrderTime(charInfo);
            } else if (inMerchantOrderAmt) {
                merchantOrder.setMerchantOrderAmt(charInfo);
            } else if (inMerchantOrderDesc) {
                merchantOrder.setMerchantOrderDesc(charInfo);
            } else if (inRespCode) {
                responseData.setRespCode(charInfo);
            } else {
                if (!inText) {
                    return;
                }
                responseData.appendText(charInfo);
            }
        } else if (XmlParser.currentTag.equals(ElementType.ORDER_LIST)) {
            // Kept outside the else-if chain. orderCount matches none of the flags in the chain,
            // so its text falls through to the inText check and is discarded there unless respDesc
            // is also open.
            if (inOrderCount) {
                summary.setOrderCount(charInfo);
            }

            // orderInfo is the OrderItem created at the latest orderInfo start tag; it collects
            // these fields until its end tag adds it to the lists.
            if (inMerchantName) {
                orderInfo.setMerchantName(charInfo);
            } else if (inMerchantOrderId) {
                orderInfo.setMerchantOrderId(charInfo);
            } else if (inMerchantOrderTime) {
                orderInfo.setMerchantOrderTime(charInfo);
            } else if (inMerchantOrderAmt) {
                orderInfo.setMerchantOrderAmt(charInfo);;
            }  else if (inPayStatus) {
                orderInfo.setPayStatus(charInfo);;
            } else if (inMerchantOrderDesc) {
                orderInfo.setMerchantOrderDesc(charInfo);;
            } else if (inRespCode) {
                responseData.setRespCode(charInfo);
            } else {
                if (!inText) {
                    return;
                }
                responseData.appendText(charInfo);
            }
        } else if (XmlParser.currentTag.equals(ElementType.MOBILE)) {
            // MOBILE keeps respCode and text on mobileData, and setText receives each slice in
            // turn rather than appending it as responseData.appendText does.
            if (inMobileMac) {
                mobileData.setMobileMac(charInfo);
            } else if (inRespCode) {
                mobileData.setRespCode(charInfo);
            } else {
                if (inText) {
                    mobileData.setText(charInfo);
                }
            }
        }else if (XmlParser.currentTag.equals(ElementType.CARD_DETAIL)) {
            // Same routing as the card part of the CARD_LOGIN branch, but without any login
            // fields.
            if (inPan) {
                cardDetailData.setPan(charInfo);;
            } else if (inTime) {
                cardDetailData.setTime(charInfo);;
            } else if (inTransCount) {
                cardDetailData.setTransCount(charInfo);;
            } else if (inCardAlias) {
                cardDetailData.setCardAlias(charInfo);;
            } else if (inCardType) {
                cardDetailData.setCardType(charInfo);;
            } else if (inBankName) {
                cardDetailData.setBankName(charInfo);;
            }else if (inRespCode) {
                responseData.setRespCode(charInfo);
            }else {
                if (!inText) {
                    return;
                }
                responseData.appendText(charInfo);
            }
        } else if (XmlParser.currentTag.equals("supportbank")) {
            // bankIndex selects the row shared by the three parallel static arrays. For bankName
            // A, creditCard 1 and debitCard 0, row 0 gets A, 1 and 0, and the debitCard end tag
            // moves bankIndex to 1. It must stay below 240, the array length, or the next write
            // throws ArrayIndexOutOfBoundsException.
            if (inBankName) {
                bankNames[bankIndex] = charInfo;
            } else if (inCreditCard) {
                creditCards[bankIndex] = charInfo;
            } else if (inDebitCard) {
                debitCards[bankIndex] = charInfo;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Uses localName when the parser supplies one and falls back to qName when it is null;
        // startElement takes the name the same way, so a flag raised by name is lowered by the
        // same name.
        String eleName = (localName != null) ? localName : qName;
        // Each flag is lowered under the same message-type branch that raised it, so currentTag
        // must keep its value from startDocument to the end of the parse.
        if (XmlParser.currentTag.equals("config_tag")) {
            if (eleName.equals(configTag)) {
                inConfig = false;
            }
            else if (eleName.equals(frontPubKeyTag)) {
                inFrontPubKey = false;
            }
            else if (eleName.equals(umsPinPubKeyTag)) {
                inUmsPinPubKey = false;
            }
            else if (eleName.equals(umsPassPubKeyTag)) {
                inUmsPassPubKey = false;
            }
        }else
        if (XmlParser.currentTag.equals(ElementType.RESPONSE)) {
           if (eleName.equals(sessionIdTag)) {
               inSessionId = false;
            } else if (eleName.equals(configFileTag)) {
                inConfigFile = false;
            }else if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        } else if (XmlParser.currentTag.equals(ElementType.ERROR)) {
            if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        } else if (XmlParser.currentTag.equals(ElementType.CARD_LOGIN)) {
            if (eleName.equals(loginNameTag)) {
                inLoginName = false;
            } else if (eleName.equals(loginNumTag)){
                inLoginNum = false;
            } else if (eleName.equals(userNameTag)){
                inUserName = false;
            } else if (eleName.equals(randomTag)){
                inRandom = false;
            } else if (eleName.equals(idTypeTag)){
                inIdType = false;
            } else if (eleName.equals(idNoTag)){
                inIdNo = false;
            } else if (eleName.equals(boxSidTag)){
                inBoxSid = false;
            } else if (eleName.equals(cardDetailTag)){
                // Appends the finished record to the shared static list. Because startElement
                // creates a new CardInfo for every cardDetail, each list entry is a distinct
                // object.
                cardDetails.add(cardDetailData);
                inCardDetail = false;
            } else if (eleName.equals(panTag)) {
                inPan = false;
            } else if (eleName.equals(timeTag)) {
                inTime = false;
            } else if (eleName.equals(transCountTag)) {
                inTransCount = false;
            } else if (eleName.equals(cardAliasTag)) {
                inCardAlias = false;
            } else if (eleName.equals(cardTypeTag)) {
                inCardType = false;
            } else if (eleName.equals(bankNameTag)) {
                inBankName = false;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        } else if (XmlParser.currentTag.equals(ElementType.CARD_TYPE)) {
            if (eleName.equals(cardTypeTag)) {
                inCardType = false;
            } else if (eleName.equals(bankNameTag)) {
                inBankName = false;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        } else if (XmlParser.currentTag.equals(ElementType.MERCHANT)) {
            if (eleName.equals(merchantNameTag)) {
                inMerchantName = false;
            } else if (eleName.equals(merchantOrderIdTag)) {
                inMerchantOrderId = false;
            } else if (eleName.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = false;
            } else if (eleName.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = false;
            }  else if (eleName.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = false;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        } else if (XmlParser.currentTag.equals(ElementType.MERCHANT_ORDER)) {
            if (eleName.equals(merchantNameTag)) {
                inMerchantName = false;
            } else if (eleName.equals(merchantOrderIdTag)) {
                inMerchantOrderId = false;
            } else if (eleName.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = false;
            } else if (eleName.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = false;
            }  else if (eleName.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = false;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        } else if (XmlParser.currentTag.equals(ElementType.ORDER_LIST)) {
            // Kept separate from the following chain, as in startElement, so closing orderCount
            // does not stop the orderInfo and field checks.
            if (eleName.equals(orderCountTag)) {
                inOrderCount = false;
            }

            if (eleName.equals(orderInfoTag)) {
                // The same item goes to both lists. orderList is replaced at each startDocument
                // and holds this document's orders, while the static orderInfos is never replaced
                // here and keeps orders from every parse. With two orderInfo elements, orderList
                // ends with size 2.
                orderInfos.add(orderInfo);
                orderList.add(orderInfo);
                inOrderInfo = false;
            } else if (eleName.equals(merchantNameTag)) {
                inMerchantName = false;
            } else if (eleName.equals(merchantOrderIdTag)) {
                inMerchantOrderId = false;
            } else if (eleName.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = false;
            } else if (eleName.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = false;
            } else if (eleName.equals(payStatusTag)) {
                inPayStatus = false;
            } else if (eleName.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = false;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        }else if (XmlParser.currentTag.equals(ElementType.MOBILE)) {
            // Lowers the MOBILE flags; only mobileMac, respCode and respDesc are tracked for this
            // message type.
            if (eleName.equals(mobileMacTag)) {
                inMobileMac = false;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        }else if (XmlParser.currentTag.equals(ElementType.CARD_DETAIL)) {
            if (eleName.equals(cardDetailTag)){
                // Same record handling as the cardDetail case under CARD_LOGIN, appending to the
                // same static cardDetails list.
                cardDetails.add(cardDetailData);
                inCardDetail = false;
            } else if (eleName.equals(panTag)) {
                inPan = false;
            } else if (eleName.equals(timeTag)) {
                inTime = false;
            } else if (eleName.equals(transCountTag)) {
                inTransCount = false;
            } else if (eleName.equals(cardAliasTag)) {
                inCardAlias = false;
            } else if (eleName.equals(cardTypeTag)) {
                inCardType = false;
            } else if (eleName.equals(bankNameTag)) {
                inBankName = false;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = false;
            } else if (eleName.equals(respDescTag)) {
                inText = false;
            }
        } else if (XmlParser.currentTag.equals("supportbank")) {
            if (eleName.equals(bankNameTag)) {
                // bankIndex is not touched here; only the debitCard end advances it, so each bank
                // record needs a debitCard element to close its row.
                inBankName = false;
            } else if (eleName.equals(creditCardTag)) {
                inCreditCard = false;
            } else if (eleName.equals(debitCardTag)) {
                // 借记卡节点结束即完成一条银行记录
                bankIndex++;
                inDebitCard = false;
            }
        }
    }

    /**
     * Replaces every per-parse result object so that the getters reflect only the document being
     * parsed. cardDetails, orderInfos, the bank arrays, bankIndex and the in* flags are not reset
     * here.
     */
    @Override
    public void startDocument()
            throws SAXException
    {
        super.startDocument();
        responseData = new ResponseResult();
        loginData = new CardInfo2();
        cardTypeData = new CardTypeData();
        merchantData = new OrderInfo();
        merchantOrder = new OrderInfo();
        mobileData = new MobileData();
        configData = new ConfigData();
        // orderList is static, so replacing it here also replaces the list seen by every other
        // reader of the field; a reference taken earlier still points to the previous document's
        // list.
        orderList = new ArrayList();
        orderList.clear();
        summary = new ResponseSummary();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String eleName = (localName != null) ? localName : qName;
        // Cleared at every start tag, recognised or not, which scopes elementText to the element
        // that most recently opened.
        elementText.setLength(0);
        if (XmlParser.currentTag.equals("config_tag")) {
            if (eleName.equals(configTag)) {
                // The version comes from an attribute of the config element rather than from its
                // text; SAX Attributes.getValue returns null when the attribute is absent, so the
                // version is then null.
                String str = attributes.getValue(versionTag);
                configData.setVersion(str);
                inConfig = true;
                return;
            } else if (eleName.equals(frontPubKeyTag)) {
                inFrontPubKey = true;
             return;
            }
            else if (eleName.equals(umsPinPubKeyTag)) {
                inUmsPinPubKey = true;
             return;
            }
            else if (eleName.equals(umsPassPubKeyTag)) {
                inUmsPassPubKey = true;
             return;
            }
        }else
        if (XmlParser.currentTag.equals(ElementType.RESPONSE)) {
            if (eleName.equals(sessionIdTag)) {
                inSessionId = true;
            }else if (eleName.equals(configFileTag)) {
                // Resets the static configFile before characters starts appending to it; otherwise
                // the text of a previous response would stay in front of the new content.
                AppState.configFile = "";
                inConfigFile = true;
            }else if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals(ElementType.ERROR)) {
            if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals(ElementType.CARD_LOGIN)) {
            if (eleName.equals(loginNameTag)) {
                inLoginName = true;
            } else if (eleName.equals(loginNumTag)){
                inLoginNum = true;
            } else if (eleName.equals(userNameTag)){
                inUserName = true;
            } else if (eleName.equals(randomTag)){
                inRandom = true;
            } else if (eleName.equals(idTypeTag)){
                inIdType= true;
            } else if (eleName.equals(idNoTag)){
                inIdNo = true;
            } else if (eleName.equals(boxSidTag)){
               inBoxSid= true;
            } else if (eleName.equals(cardDetailTag)){
                // A new object for each cardDetail keeps the entries in cardDetails separate,
                // because endElement adds the object itself to the list.
                cardDetailData = new CardInfo();
                inCardDetail = true;
            } else if (eleName.equals(panTag)) {
                inPan = true;
            } else if (eleName.equals(timeTag)) {
                inTime = true;
            } else if (eleName.equals(transCountTag)) {
                inTransCount = true;
            } else if (eleName.equals(cardAliasTag)) {
                inCardAlias = true;
            } else if (eleName.equals(cardTypeTag)) {
                inCardType = true;
            } else if (eleName.equals(bankNameTag)) {
                inBankName = true;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals(ElementType.CARD_TYPE)) {
            if (eleName.equals(cardTypeTag)) {
                inCardType = true;
            } else if (eleName.equals(bankNameTag)) {
                inBankName = true;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals(ElementType.MERCHANT)) {
            if (eleName.equals(merchantNameTag)) {
                inMerchantName = true;
            } else if (eleName.equals(merchantOrderIdTag)) {
                inMerchantOrderId = true;
            } else if (eleName.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = true;
            } else if (eleName.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = true;
            }  else if (eleName.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = true;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals(ElementType.MERCHANT_ORDER)) {
            if (eleName.equals(merchantNameTag)) {
                inMerchantName = true;
            } else if (eleName.equals(merchantOrderIdTag)) {
                inMerchantOrderId = true;
            } else if (eleName.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = true;
            } else if (eleName.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = true;
            }  else if (eleName.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = true;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals(ElementType.ORDER_LIST)) {
            // Tested apart from the chain below so that orderCount can be flagged without
            // affecting the orderInfo and field checks.
            if (eleName.equals(orderCountTag)) {
                inOrderCount = true;
            }

            if (eleName.equals(orderInfoTag)) {
                // Each orderInfo element starts a fresh OrderItem, so the items added to orderList
                // and orderInfos at their end tags are separate objects.
                orderInfo = new OrderItem();
                inOrderInfo = true;
            } else if (eleName.equals(merchantNameTag)) {
                inMerchantName = true;
            } else if (eleName.equals(merchantOrderIdTag)) {
                inMerchantOrderId = true;
            } else if (eleName.equals(merchantOrderTimeTag)) {
                inMerchantOrderTime = true;
            } else if (eleName.equals(merchantOrderAmtTag)) {
                inMerchantOrderAmt = true;
            } else if (eleName.equals(payStatusTag)) {
                inPayStatus = true;
            } else if (eleName.equals(merchantOrderDescTag)) {
                inMerchantOrderDesc = true;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals(ElementType.MOBILE)) {
            if (eleName.equals(mobileMacTag)) {
                inMobileMac = true;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals(ElementType.CARD_DETAIL)) {
            // Same record start as under CARD_LOGIN: the CardInfo built from here is appended to
            // cardDetails when this element closes.
            if (eleName.equals(cardDetailTag)){
                cardDetailData = new CardInfo();
                inCardDetail = true;
            } else if (eleName.equals(panTag)) {
                inPan = true;
            } else if (eleName.equals(timeTag)) {
                inTime = true;
            } else if (eleName.equals(transCountTag)) {
                inTransCount = true;
            } else if (eleName.equals(cardAliasTag)) {
                inCardAlias = true;
            } else if (eleName.equals(cardTypeTag)) {
                inCardType = true;
            } else if (eleName.equals(bankNameTag)) {
                inBankName = true;
            } else if (eleName.equals(respCodeTag)) {
                inRespCode = true;
            } else if (eleName.equals(respDescTag)) {
                inText = true;
            }
        } else if (XmlParser.currentTag.equals("supportbank")) {
            // These flags choose which of the three bank arrays receives the text; the row is
            // fixed by bankIndex.
            if (eleName.equals(bankNameTag)) {
                inBankName = true;
            } else if (eleName.equals(creditCardTag)){
                inCreditCard = true;
            } else if (eleName.equals(debitCardTag)){
                inDebitCard = true;
            }
        }
    }

    /**
     * Static, so it is shared by every handler instance and across parses; entries are only added
     * here, at each cardDetail end tag.
     */
    public static List cardDetails = new ArrayList();
    /**
     * The record being filled between a cardDetail start and end tag; it stays null until the
     * first cardDetail opens.
     */
    private CardInfo cardDetailData;
    private final String cardDetailTag;
    private final String panTag;
    private boolean inCardDetail;
    private final String timeTag;
    /**
     * inPan, inTime and the other card flags are shared by the CARD_LOGIN and CARD_DETAIL
     * branches; which branch runs depends only on currentTag.
     */
    private boolean inPan;
    private final String transCountTag;
    private boolean inTime;

    /**
     * Three static parallel arrays indexed by bankIndex, one row per bank record in a supportbank
     * message; row n of each array belongs to the same bank.
     */
    public static String debitCards[] = new String[240];
    public static String creditCards[] = new String[240];
    public static String bankNames[] = new String[240];
    /**
     * Per-instance row cursor, advanced at each debitCard end tag; startDocument does not reset
     * it, so a second parse with the same handler continues from the previous count.
     */
    private int bankIndex = 0;
    private String creditCardTag;
    private String debitCardTag;


    private final String cardAliasTag;
    private boolean inTransCount;
    private boolean inCardAlias;
    private final String cardTypeTag;
    private final String bankNameTag;
    /**
     * inCardType and inBankName are also used by the CARD_TYPE branch, and inBankName by the
     * supportbank branch; the target object depends on currentTag.
     */
    private boolean inCardType;
    private boolean inBankName;

    private OrderInfo merchantData;
    private OrderInfo merchantOrder;
    private final String merchantNameTag;
    private final String merchantOrderIdTag;
    private final String merchantOrderTimeTag;
    private final String merchantOrderAmtTag;
    private final String merchantOrderDescTag;
    private boolean inMerchantName;
    private boolean inMerchantOrderId;
    private boolean inMerchantOrderTime;
    private boolean inMerchantOrderAmt;
    private boolean inMerchantOrderDesc;

    /**
     * Reassigned to a new list at every startDocument, so it always holds the orders of the latest
     * document only.
     */
    public static List orderList;
    /**
     * Created once for the class and only appended to here, so it collects orders across all
     * parses and all instances.
     */
    public static List orderInfos = new ArrayList();
    /**
     * The order currently being filled; it is null until the first orderInfo start tag in an
     * ORDER_LIST message.
     */
    private OrderItem orderInfo;
    private final String payStatusTag;
    private final String orderInfoTag;
    private boolean inPayStatus;
    private boolean inOrderInfo;

    private MobileData mobileData;
    private final String listTag;
    private final String mobileMacTag;
    private boolean inMobileMac;
    private boolean inMobileMacAlt;

    private boolean inConfig;
    private final String configTag;
    private ConfigData configData;
    private final String versionTag;
    private boolean inFrontPubKey;
    private final String frontPubKeyTag;
    private boolean inOrderCount;
    private final String orderCountTag;

    private boolean inUmsPinPubKey;
    private final String umsPinPubKeyTag;
    private boolean inUmsPassPubKey;
    private final String umsPassPubKeyTag;
    private ResponseSummary summary;
    private boolean inConfigFile;

//==============公共===================
    private ResponseResult responseData;
    /**
     * respCode and respDesc are tracked under every message type except config_tag and
     * supportbank, with their text going to responseData, or to mobileData for MOBILE.
     */
    private final String respCodeTag;
    private final String respDescTag;

    private final String sessionIdTag;
    private final String configFileTag;
    private boolean inSessionId;
    private boolean inCreditCard;
    private boolean inDebitCard;

    private final String loginNameTag;
    private final String loginNumTag;
    private final String userNameTag;
    private final String idTypeTag;
    private final String idNoTag;
    private final String boxSidTag;
    private final String randomTag;
    /**
     * Shared by all message types; raised by respCode and lowered by its end tag, so only respCode
     * text reaches the respCode setters.
     */
    private boolean inRespCode;
    /**
     * Raised by respDesc; while it is false, characters ignores any text not claimed by another
     * flag.
     */
    private boolean inText;
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * Character data since the most recent start tag, so that text split across several
     * characters() calls can be stored whole.
     */
    private StringBuffer elementText = new StringBuffer();
    /**
     * Recreated at each startDocument and filled only for CARD_TYPE messages.
     */
    private CardTypeData cardTypeData;

    private boolean inLoginName;
    private boolean inLoginNum;
    private boolean inUserName;
    private boolean inIdType;
    private boolean inIdNo;
    private boolean inBoxSid;
    private boolean inRandomAlt;
    private boolean inRandom;
    /**
     * Recreated at each startDocument; under CARD_LOGIN it receives the login fields, while any
     * card records in the same message go to cardDetails.
     */
    private CardInfo2 loginData;
}

/*
 * Produces four-character verification codes for the adjustment confirmation flow. A code is
 * either drawn onto a 100 by 40 JPEG that is uploaded to the attachment file service, or made of
 * digits for SMS. creatVerifyRandcode builds the characters, fills a VerifyCodeDto and stores it
 * in an app cache under a key taken from the current global session id, with separate keys for
 * image and SMS codes. getCacheRandCode reads that entry back, and the two delete methods clear
 * it; the image variant also deletes the uploaded file. A second cache counts SMS sends per person
 * and start time, and saveVerifyCode writes a code record to the database.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.UrlUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;
import kd.swc.hcdm.business.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * 用于生成和处理登录验证码
 **/
public class LoginVerifyCodeProcessor {

    private static Log LOGGER = LogFactory.getLog(LoginVerifyCodeProcessor.class);
    //验证码中的字母列表（去掉l L 和 IO 容易发生混淆的字母）
    private static final String RANDOM_CHAR = "0123456789abcdefghjkmnopqrstuvwxyzABCDEFGHJKMNPQRSTUVWXYZ";
    //验证码中的数字列表
    private static final String RANDOM_NUMBER = "0123456789";
    //随机字符串
    private static final String KEY_RANDOM_CHAR = "randomChar";
    //随机数字
    private static final String KEY_RANDOM_NUMBER = "randomNumber";
    //字体配置
    private static final String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    //Random 实例
    private static final Random random = new SecureRandom();
    /**
     * Names the app cache that holds the per-session code DTOs; the appCache field below is
     * resolved from it once, when the class loads.
     */
    private static final String appCacheKey = "HcdmLoginVerifyCode";
    // 验证码的app缓存
    private static ISWCAppCache appCache = SWCAppCache.get(appCacheKey);
    // 短信发送次数的app缓存，每次使用时获取
    private static final String ADJCONFIRM_RESETCODE_CACHE_KEY = "hcdm_resetcode_appcache";

    /**
     * Holds the per-person SMS send counts written by putSendSmsNum and read by getSendSmsNum, a
     * cache separate from the code cache.
     */
    private static ISWCAppCache getCache() {
        return SWCAppCache.get(ADJCONFIRM_RESETCODE_CACHE_KEY);
    }

    /**
     * 生成验证码
     *
     * @param isCreateImg 是否创建验证码图片
     * @return 验证码信息
     */
    public static VerifyCodeDto creatVerifyRandcode(boolean isCreateImg) {

        // 将验证码做成img响应前端（可以在这里选择做成图片形式或是数字验证码）
        String url = "";
        VerifyCodeDto dto = new VerifyCodeDto();
        StringBuilder randomCode = new StringBuilder();
        // Passed to setCacheRandCode as the cache lifetime for both image and SMS codes.
        final int timeout = 60;
        // 只处理图片验证码，需要生成验证码图片，并上传，将前端url保存入参返回前端
        if (isCreateImg) {
            // Drawing coordinates in drowLines and drowString are chosen for this 100 by 40 size.
            BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_BGR);
            Graphics graphics = image.getGraphics();
            graphics.fillRect(0, 0, 100, 40);
            // 绘制干扰线
            int index;
            // The inclusive bound draws 21 noise lines, all before the characters, so the
            // characters are painted over them.
            for (index = 0; index <= 20; index++) {
                drowLines(graphics);
            }
            // 绘制随机字符
            for (index = 1; index <= 4; index++) {
                // Each call draws one character and returns it, so the stored code matches the
                // painted text in order from index 1 to 4.
                randomCode.append(drowString(graphics, index));
            }
            // The graphics context is released before encoding; the pixels already drawn stay in
            // the image.
            graphics.dispose();

            InputStream is = null;
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // 验证码图片上传
                try{
                    // The image is encoded into memory, and the upload reads it back through a
                    // byte-array stream, so no local file is written.
                    ImageIO.write(image, "JPEG", os);
                    // 保存验证信息
                    is = new ByteArrayInputStream(os.toByteArray());
                    url = uploadTempPicUrl(is);
                    dto.setUrl(url);
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }
            } catch (Exception e) {
                // A failed encode or upload is only logged. setUrl is then never called, yet the
                // code is still cached below.
                LOGGER.error("error in stream ：", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        LOGGER.error("error in stream ：", e);
                    }
                }
            }
            // 只处理短信验证码，创建合适的随机数信息
        } else {
            // SMS codes are four digits chosen independently, so repeats such as 0077 are
            // possible.
            for (int i = 1; i <= 4; i++) {
                randomCode.append(getRandCode(KEY_RANDOM_NUMBER));
            }
        }

        // 保存验证码信息
        dto.setCode(randomCode.toString());
        // Records the creation time, which callers can compare against when checking whether the
        // code is still valid.
        dto.setCodeValidTime(TimeServiceHelper.getTimeStamp());
        // The key depends only on the session and the code kind, so a new code replaces any
        // earlier code of the same kind for this session.
        setCacheRandCode(dto, isCreateImg, timeout);
        return dto;
    }

    /**
     * 获取暂时保存的验证码名称
     *
     * @return 文件名称
     */
    private static String getRandCodeName() {
        //上传时间戳
        long uploadtimestamp = TimeServiceHelper.getTimeStamp();
        final String formatString = "randcode_%s%s";
        final String ext = ".JPEG";
        // Produces names such as randcode_<timestamp>.JPEG, which are then passed with tenant,
        // account and app ids to FileNameUtils.
        String randcodeName = String.format(formatString, uploadtimestamp, ext);
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        String appId = "hcdm";
        return FileNameUtils.getImageFileName(tenantId, accountId, appId, "LoginVerifyCodeProcessor", uploadtimestamp, randcodeName);
    }

    /**
     * 获取一个随机验证码字符
     */
    private static String getRandCode(String type) {
        if (type.equals(KEY_RANDOM_CHAR)) {
            return String.valueOf(RANDOM_CHAR.charAt(random.nextInt(RANDOM_CHAR.length())));
        } else if (type.equals(KEY_RANDOM_NUMBER)) {
            // The index is bounded by the length of RANDOM_NUMBER, so it falls in the first ten
            // characters of RANDOM_CHAR, which are the digits 0 to 9.
            return String.valueOf(RANDOM_CHAR.charAt(random.nextInt(RANDOM_NUMBER.length())));
        }
        // Any type other than the two keys yields null.
        return null;
    }

    /**
     * 绘制干扰线, 防止恶意攻击识别
     *
     * @param graphics 图片
     */
    private static void drowLines(Graphics graphics) {
        // The same value is used for red, green and blue, giving a grey between 110 and 118.
        int color = 110 + random.nextInt(9);
        graphics.setColor(new Color(color, color, color));
        Font font = randomFont();
        graphics.setFont(font);
        // The start point lies inside the image, and the end is offset by 0 to 29 pixels on each
        // axis, so a line may run past the edge and be clipped.
        int x1 = random.nextInt(100);
        int y1 = random.nextInt(40);
        int xl = random.nextInt(30);
        int yl = random.nextInt(30);
        graphics.drawLine(x1, y1, x1 + xl, y1 + yl);

        int[] xPolyPoint = {100, 100, 250, 250};
        int[] yPolyPoint = {180, 150, 150, 180};

        graphics.drawPolyline(xPolyPoint, yPolyPoint, 4);

    }

    /**
     * 绘制验证码
     *
     * @param graphics 图片
     * @param strIndex 字符序号
     * @return 随机字符串
     */
    private static String drowString(Graphics graphics, int strIndex) {
        Font font = randomFont();
        graphics.setFont(font);
        // The upper bounds of 100, 110 and 120 keep each channel dark, so the characters stand out
        // against the lighter grey noise lines.
        int color = random.nextInt(101), color2 = random.nextInt(111), color3 = random.nextInt(121);
        graphics.setColor(new Color(color, color2, color3));
        String rand = getRandCode(KEY_RANDOM_CHAR);
        // translate is cumulative on the shared Graphics, so each character call shifts the origin
        // by another 0 to 2 pixels; by the fourth character the shift can total 8.
        graphics.translate(random.nextInt(3), random.nextInt(3));
        // x grows with the index. For example, index 3 with nextInt(3) returning 1 gives x = 19 *
        // 3 = 57, plus the accumulated translation, and the baseline sits 18 to 26 pixels down.
        graphics.drawString(rand, (18 + random.nextInt(3)) * strIndex, 18 + random.nextInt(9));
        return rand;
    }

    /**
     * 验证码字体
     *
     * @return 返回可使用的字体
     */
    private static Font randomFont() {
        random.nextInt(fontNames.length);
        random.nextInt(4);
        int size = random.nextInt(10) + 29;
        // Every call returns Arial, bold italic, size 25.
        return new Font("Arial", Font.BOLD | Font.ITALIC, 25);
    }

    /**
     * 上传验证码图片
     *
     * @param inputStream 输入流
     * @return 文件下载路径
     */
    public static String uploadTempPicUrl(InputStream inputStream) {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        // 1.构造文件路径
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        // The date folder comes from the current server time in the default time zone.
        String dateString = fmt.format(new Date());
        String randcodeName = getRandCodeName();
        // 文件路径格式为：/LoginVerifyCode/yyyyMMdd/hcdm/adjconfirm/文件名
        final String formatString = "/%s/%s/%s/%s/%s";
        final String path = "LoginVerifyCode";
        final String appId = "hcdm";
        final String serviceName = "adjconfirm";
        // Builds /LoginVerifyCode/<yyyyMMdd>/hcdm/adjconfirm/<name>, so files are grouped per day
        // under a fixed app and service folder.
        String filePath = String.format(formatString, path, dateString, appId, serviceName, randcodeName);
        // 2.上传文件至文件服务器，获取服务器上的url
        String url = fileService.upload(new FileItem(randcodeName, filePath, inputStream));
        // 3.将url转化为可使用的文件下载路径
        return UrlService.getAttachmentFullUrl(url);
    }

    /**
     * 获取当前会话的验证码缓存key
     * @param isCreateImg 是否是图片验证码
     * @return 缓存key
     */
    private static String getRandCodeCacheKey(boolean isCreateImg) {
        String cacheKey = "randcode_%s";
        if (isCreateImg) {
            cacheKey = "randcode_image_%s";
        }
        // Gives randcode_<sessionId> for SMS codes and randcode_image_<sessionId> for image codes.
        // Locale.ROOT keeps the formatting independent of the user locale.
        return String.format(Locale.ROOT, cacheKey, RequestContext.get().getGlobalSessionId());
    }

    /**
     * 获取某次会话的验证码缓存数据
     *
     * @param isCreateImg 是否是图片验证码
     * @return 缓存 dto
     */
    public static VerifyCodeDto getCacheRandCode(boolean isCreateImg) {
        // Looks up the entry for the current request's session only; callers must handle a null
        // result, as deleteVerifyCodeImage does.
        return appCache.get(getRandCodeCacheKey(isCreateImg), VerifyCodeDto.class);
    }

    /**
     * 修改某个会话的验证码缓存数据
     *
     * @param dto         验证信息dto
     * @param isCreateImg 是否是图片验证码
     * @param timeout     过期时间
     */
    private static void setCacheRandCode(VerifyCodeDto dto, boolean isCreateImg, int timeout) {
        appCache.put(getRandCodeCacheKey(isCreateImg), dto, timeout);
    }

    /**
     * 缓存时间限制内对某个人员的发送次数
     * @param personId 人员id
     * @param startTime 开始时间
     * @param num 发送次数
     * @param timeOut 过期时间
     */
    public static void putSendSmsNum(String personId, Date startTime, int num, int timeOut) {
        // The key must be built from the same personId and startTime in both put and get for the
        // count to be found.
        String key = generateKey("sendsms_num", personId, startTime);
        getCache().put(key, num, timeOut);
    }

    /**
     * 获取时间限制内对某个人员的发送次数
     * @param personId 人员id
     * @param startTime 开始时间
     * @return 发送次数
     */
    public static int getSendSmsNum(String personId, Date startTime) {
        String key = generateKey("sendsms_num", personId, startTime);
        // A missing entry counts as 0 sends.
        return getCache().get(key,Integer.class)==null?0:(int)getCache().get(key,Integer.class);
    }

    /**
     * 生成缓存的key，以&分隔
     * @param prefix 前缀
     * @param personId 人员id
     * @param startTime 时间
     * @return 生成的key
     */
    private static String generateKey(String prefix, String personId, Date startTime) {
        // startTime is rendered with Date.toString, which shows whole seconds, so two Dates
        // differing only in milliseconds produce the same key.
        return String.format("%s&%s&%s", prefix, personId, startTime);
    }

    /**
     * 保存验证码信息到数据库
     *
     * @param verifyCodeDto 验证信息dto
     * @return 返回保存的数据库记录id
     */
    public static long saveVerifyCode(VerifyCodeDto verifyCodeDto) {
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hcdm_adjcfmverify");
        DynamicObject data = swcDataServiceHelper.generateEmptyDynamicObject();
        Date date = new Date();
        // The creator and modifier fields take the current user, and both timestamps take the same
        // instant.
        long currUserId = RequestContext.get().getCurrUserId();
        // 系统字段
        data.set("creator", currUserId);
        data.set("modifier", currUserId);
        data.set("createtime", date);
        data.set("modifytime", date);
        // 具体消息内容
        data.set("code", verifyCodeDto.getCode());
        data.set("person", verifyCodeDto.getPersonId());
        data.set("phone", verifyCodeDto.getPhone());
        data.set("businesstype", verifyCodeDto.getBusinessType());
        data.set("message", verifyCodeDto.getMessage());
        // The id is generated before saving, so the returned value is the id of the stored record.
        long pkId = DB.genLongId("t_hcdm_adjcfmverify");
        data.set("id", pkId);
        swcDataServiceHelper.saveOne(data);
        return pkId;
    }

    /**
     * 删除验证码: 删除验证码文件 + 缓存
     */
    public static void deleteVerifyCodeImage() {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        // 获取url地址，解析出验证码文件地址
        VerifyCodeDto verifyCodeDto = getCacheRandCode(true);
        if(verifyCodeDto != null){
            //调文件服务
            Map<String, String> splitUrlMap = UrlUtil.urlSplit(verifyCodeDto.getUrl());
            String path = splitUrlMap.get("path");
            // The file is deleted before the cache entry is removed, so if delete throws, the
            // entry stays and a later call can try again.
            fileService.delete(path);
            appCache.remove(getRandCodeCacheKey(true));
        }
    }

    /**
     * Clears only the SMS entry for the current session; SMS codes have no uploaded file to
     * delete.
     */
    public static void deleteVerifyCodeSms() {
        appCache.remove(getRandCodeCacheKey(false));
    }
}

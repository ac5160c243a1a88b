/*
 * Carries one record that mixes song data (play and cover addresses, lyric, credits, counters),
 * user profile data (nick, sign, follower and bean counts) and follow, work and album data, and
 * moves it between Android components as a Parcelable. writeToParcel flattens the fields into a
 * Parcel in one fixed sequence. CREATOR rebuilds an object by handing that Parcel to the protected
 * constructor, which reads the same sequence back. That shared order is the only contract between
 * the two ends: the Parcel stores no field names, so each read takes whatever value sits at the
 * current position. Beyond that round trip the class is plain getters and setters with no checks.
 */
package com.mitanix.mine.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicUse implements Parcelable {

    /**
     * Fields declared as int travel through writeInt/readInt. Look-alike counters further down,
     * such as follow_count, are Strings and travel through writeString/readString. Changing a
     * field's type means changing both its write call and its read call, or every later field is
     * misread.
     */
    private int id;
    private String name;
    private String play_url;
    private String cover_url;
    private String lyric;
    private int user_id;
    private int play_count;
    private int favo_count;
    private int comment_count;
    private String create_time;
    private int allow_modify;
    private int is_publish;
    private int is_material;
    private String is_board;
    private String board_order;
    private String songwriter;
    private String composer;
    private String arranger;
    private int is_delete;
    private String mark;
    private String utime;
    private String share_url;
    private int is_voting;
    private String user_nick;
    private String head_url;
    private String college;
    private String content;
    private String type;
    private String nick;
    private String sign;
    private String follow_count;
    private String fans_count;
    private String left_beans;
    private String receive_beans;
    private String music_count;
    private String melody_count;
    private String lyric_count;
    private String work_count;
    private String gender;
    private String exp;
    private String level;
    private String tag_list;
    /**
     * position and isSelected are carried in the parcel like the rest, so a copy rebuilt through
     * CREATOR keeps the same list position and selection state as the object that was written.
     */
    private int position;
    private boolean isSelected;
    private String singer;
    private String xid;
    private String phone;

    private String fans;
    private String follow;
    private String is_login;
    private String is_idol;
    private String is_recommend;

    private String voting_count;
    private String coin;//乐豆

    private String is_sys;//	系统图片	1


    /**
     * Rebuilds an object from a Parcel produced by writeToParcel, reading each field in exactly
     * the order and with exactly the type it was written. A read that differs in either shifts
     * every value after it. Example: the writer puts id as an int and then name as a string, so
     * readInt here returns the id and readString returns the name; swapping these two lines would
     * make readInt read the wrong bytes and throw every following field off.
     */
    protected MusicUse(Parcel in) {
        id = in.readInt();
        name = in.readString();
        play_url = in.readString();
        cover_url = in.readString();
        lyric = in.readString();
        user_id = in.readInt();
        play_count = in.readInt();
        favo_count = in.readInt();
        comment_count = in.readInt();
        create_time = in.readString();
        allow_modify = in.readInt();
        is_publish = in.readInt();
        is_material = in.readInt();
        is_board = in.readString();
        board_order = in.readString();
        songwriter = in.readString();
        composer = in.readString();
        arranger = in.readString();
        is_delete = in.readInt();
        mark = in.readString();
        utime = in.readString();
        share_url = in.readString();
        is_voting = in.readInt();
        user_nick = in.readString();
        head_url = in.readString();
        college = in.readString();
        content = in.readString();
        type = in.readString();
        nick = in.readString();
        sign = in.readString();
        follow_count = in.readString();
        fans_count = in.readString();
        left_beans = in.readString();
        receive_beans = in.readString();
        music_count = in.readString();
        melody_count = in.readString();
        lyric_count = in.readString();
        work_count = in.readString();
        gender = in.readString();
        exp = in.readString();
        level = in.readString();
        tag_list = in.readString();
        position = in.readInt();
        // Any non-zero byte becomes true; writeToParcel only ever writes 1 or 0 here.
        isSelected = in.readByte() != 0;
        singer = in.readString();
        xid = in.readString();
        phone = in.readString();
        fans = in.readString();
        follow = in.readString();
        is_login = in.readString();
        is_idol = in.readString();
        is_recommend = in.readString();
        voting_count = in.readString();
        coin = in.readString();
        is_sys = in.readString();
        // fav_count and share_count are declared further down the class, but they sit here in the
        // stream, right after is_sys, to match their place in writeToParcel; declaration order
        // plays no part in the format.
        fav_count = in.readInt();
        share_count = in.readInt();
        follow_id = in.readString();
        follow_name = in.readString();
        follow_sign = in.readString();
        follow_head_url = in.readString();
        work_id = in.readString();
        work_name = in.readString();
        work_author = in.readString();
        work_fav_count = in.readString();
        work_pic = in.readString();
        work_type = in.readString();
        work_play_url = in.readString();
        album_name = in.readString();
        album_pic = in.readString();

        // The last seven reads (image_url, decription, signer, ref_type, ref_id, target, tag_list)
        // mirror the tail of writeToParcel and must stay in this order.
        image_url = in.readString();
        decription = in.readString();
        signer = in.readString();
        ref_type = in.readString();
        ref_id = in.readString();
        target = in.readString();
        // tag_list is read a second time because writeToParcel writes it a second time as its
        // final entry. Both reads receive the same string. Dropping only this read, or only that
        // write, would leave the two sides out of step.
        tag_list = in.readString();


    }

    /**
     * Android rebuilds Parcelable objects through a public static field with exactly this name, so
     * renaming it breaks unparcelling of this class. createFromParcel just delegates to the
     * protected constructor. newArray(3) returns an array of three null slots for the caller to
     * fill.
     */
    public static final Creator<MusicUse> CREATOR = new Creator<MusicUse>() {
        @Override
        public MusicUse createFromParcel(Parcel in) {
            return new MusicUse(in);
        }

        @Override
        public MusicUse[] newArray(int size) {
            return new MusicUse[size];
        }
    };

    /**
     * ref_type and ref_id are declared just below these accessors. In the parcel they come near
     * the end, after signer and before target.
     */
    public String getRef_type() {
        return ref_type;
    }

    public void setRef_type(String ref_type) {
        this.ref_type = ref_type;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    private String ref_type;
    private String ref_id;

    /**
     * image_url, decription, target and signer are declared below their accessors but are not
     * contiguous in the parcel: signer comes before ref_type, and target comes after ref_id.
     */
    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDecription() {
        return decription;
    }

    public void setDecription(String decription) {
        this.decription = decription;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    private String image_url;
    private String decription;
    private String target;
    private String signer;

    /**
     * phone, fans, follow, is_login, is_idol and is_recommend are all Strings, so flag-like values
     * such as is_login round-trip as text, not as numbers or booleans.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getIs_login() {
        return is_login;
    }

    public void setIs_login(String is_login) {
        this.is_login = is_login;
    }

    public String getIs_idol() {
        return is_idol;
    }

    public void setIs_idol(String is_idol) {
        this.is_idol = is_idol;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    /**
     * voting_count is a String while is_voting is an int; each keeps its own write and read type
     * in the parcel.
     */
    public String getVoting_count() {
        return voting_count;
    }

    public void setVoting_count(String voting_count) {
        this.voting_count = voting_count;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * id is the first value in the parcel, and the constructor reads it before anything else.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    /**
     * user_id is an int, unlike xid and the follow and work ids, which are Strings; any comparison
     * between them needs a conversion by the caller.
     */
    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * play_count, favo_count and comment_count are ints. They are distinct from the String
     * counters such as follow_count and from the later int fav_count, and each sits at its own
     * place in the stream.
     */
    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public int getFavo_count() {
        return favo_count;
    }

    public void setFavo_count(int favo_count) {
        this.favo_count = favo_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Returns the single static CREATOR instance, so every caller shares the same creator object.
     */
    public static Creator<MusicUse> getCREATOR() {
        return CREATOR;
    }

    /**
     * allow_modify, is_publish, is_material, is_delete and is_voting are ints, while is_board is a
     * String. The setters accept any value; no range is enforced here.
     */
    public int getAllow_modify() {
        return allow_modify;
    }

    public void setAllow_modify(int allow_modify) {
        this.allow_modify = allow_modify;
    }

    public int getIs_publish() {
        return is_publish;
    }

    public void setIs_publish(int is_publish) {
        this.is_publish = is_publish;
    }

    public int getIs_material() {
        return is_material;
    }

    public void setIs_material(int is_material) {
        this.is_material = is_material;
    }

    public String getIs_board() {
        return is_board;
    }

    public void setIs_board(String is_board) {
        this.is_board = is_board;
    }

    public String getBoard_order() {
        return board_order;
    }

    public void setBoard_order(String board_order) {
        this.board_order = board_order;
    }

    public String getSongwriter() {
        return songwriter;
    }

    public void setSongwriter(String songwriter) {
        this.songwriter = songwriter;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getArranger() {
        return arranger;
    }

    public void setArranger(String arranger) {
        this.arranger = arranger;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getUtime() {
        return utime;
    }

    public void setUtime(String utime) {
        this.utime = utime;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getIs_voting() {
        return is_voting;
    }

    public void setIs_voting(int is_voting) {
        this.is_voting = is_voting;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(String follow_count) {
        this.follow_count = follow_count;
    }

    public String getFans_count() {
        return fans_count;
    }

    public void setFans_count(String fans_count) {
        this.fans_count = fans_count;
    }

    /**
     * Bean, music, melody, lyric and work counts are held as Strings, so arithmetic on them
     * requires parsing. A null or non-numeric value is stored and parcelled unchanged.
     */
    public String getLeft_beans() {
        return left_beans;
    }

    public void setLeft_beans(String left_beans) {
        this.left_beans = left_beans;
    }

    public String getReceive_beans() {
        return receive_beans;
    }

    public void setReceive_beans(String receive_beans) {
        this.receive_beans = receive_beans;
    }

    public String getMusic_count() {
        return music_count;
    }

    public void setMusic_count(String music_count) {
        this.music_count = music_count;
    }

    public String getMelody_count() {
        return melody_count;
    }

    public void setMelody_count(String melody_count) {
        this.melody_count = melody_count;
    }

    public String getLyric_count() {
        return lyric_count;
    }

    public void setLyric_count(String lyric_count) {
        this.lyric_count = lyric_count;
    }

    public String getWork_count() {
        return work_count;
    }

    public void setWork_count(String work_count) {
        this.work_count = work_count;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * This single field is written twice into the parcel, after level and again at the very end,
     * so a value set here appears at both stream positions.
     */
    public String getTag_list() {
        return tag_list;
    }

    public void setTag_list(String tag_list) {
        this.tag_list = tag_list;
    }


    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getIs_sys() {
        return is_sys;
    }

    public void setIs_sys(String is_sys) {
        this.is_sys = is_sys;
    }

    /**
     * These fifteen fields are declared late but are carried in the parcel between is_sys and
     * image_url, in this same declaration order.
     */
    private int fav_count;
    private int share_count;
    private String follow_id;
    private String follow_name;
    private String follow_sign;
    private String follow_head_url;
    private String work_id;
    private String work_name;
    private String work_author;
    private String work_fav_count;
    private String work_pic;
    private String work_type;
    private String work_play_url;
    private String album_name;
    private String album_pic;

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public String getFollow_id() {
        return follow_id;
    }

    public void setFollow_id(String follow_id) {
        this.follow_id = follow_id;
    }

    public String getFollow_name() {
        return follow_name;
    }

    public void setFollow_name(String follow_name) {
        this.follow_name = follow_name;
    }

    public String getFollow_sign() {
        return follow_sign;
    }

    public void setFollow_sign(String follow_sign) {
        this.follow_sign = follow_sign;
    }

    public String getFollow_head_url() {
        return follow_head_url;
    }

    public void setFollow_head_url(String follow_head_url) {
        this.follow_head_url = follow_head_url;
    }

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public String getWork_name() {
        return work_name;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    public String getWork_author() {
        return work_author;
    }

    public void setWork_author(String work_author) {
        this.work_author = work_author;
    }

    /**
     * work_fav_count is a String, whereas fav_count above is an int, so the two cannot be compared
     * without conversion.
     */
    public String getWork_fav_count() {
        return work_fav_count;
    }

    public void setWork_fav_count(String work_fav_count) {
        this.work_fav_count = work_fav_count;
    }

    public String getWork_pic() {
        return work_pic;
    }

    public void setWork_pic(String work_pic) {
        this.work_pic = work_pic;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    public String getWork_play_url() {
        return work_play_url;
    }

    public void setWork_play_url(String work_play_url) {
        this.work_play_url = work_play_url;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getAlbum_pic() {
        return album_pic;
    }

    public void setAlbum_pic(String album_pic) {
        this.album_pic = album_pic;
    }

    /**
     * Returns 0, meaning the flattened form contains no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flattens the fields in the fixed order that the protected constructor replays. The flags
     * argument is ignored, so the output is the same whatever flags are passed. Adding a field
     * means adding a write here and a read at the same position in the constructor. Null Strings
     * are accepted by writeString and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(play_url);
        dest.writeString(cover_url);
        dest.writeString(lyric);
        dest.writeInt(user_id);
        dest.writeInt(play_count);
        dest.writeInt(favo_count);
        dest.writeInt(comment_count);
        dest.writeString(create_time);
        dest.writeInt(allow_modify);
        dest.writeInt(is_publish);
        dest.writeInt(is_material);
        dest.writeString(is_board);
        dest.writeString(board_order);
        dest.writeString(songwriter);
        dest.writeString(composer);
        dest.writeString(arranger);
        dest.writeInt(is_delete);
        dest.writeString(mark);
        dest.writeString(utime);
        dest.writeString(share_url);
        dest.writeInt(is_voting);
        dest.writeString(user_nick);
        dest.writeString(head_url);
        dest.writeString(college);
        dest.writeString(content);
        dest.writeString(type);
        dest.writeString(nick);
        dest.writeString(sign);
        dest.writeString(follow_count);
        dest.writeString(fans_count);
        dest.writeString(left_beans);
        dest.writeString(receive_beans);
        dest.writeString(music_count);
        dest.writeString(melody_count);
        dest.writeString(lyric_count);
        dest.writeString(work_count);
        dest.writeString(gender);
        dest.writeString(exp);
        dest.writeString(level);
        dest.writeString(tag_list);
        dest.writeInt(position);
        // Stored as one byte, 1 for true and 0 for false, which the constructor turns back into a
        // boolean with != 0.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(singer);
        dest.writeString(xid);
        dest.writeString(phone);
        dest.writeString(fans);
        dest.writeString(follow);
        dest.writeString(is_login);
        dest.writeString(is_idol);
        dest.writeString(is_recommend);
        dest.writeString(voting_count);
        dest.writeString(coin);
        dest.writeString(is_sys);
        dest.writeInt(fav_count);
        dest.writeInt(share_count);
        dest.writeString(follow_id);
        dest.writeString(follow_name);
        dest.writeString(follow_sign);
        dest.writeString(follow_head_url);
        dest.writeString(work_id);
        dest.writeString(work_name);
        dest.writeString(work_author);
        dest.writeString(work_fav_count);
        dest.writeString(work_pic);
        dest.writeString(work_type);
        dest.writeString(work_play_url);
        dest.writeString(album_name);
        dest.writeString(album_pic);
        dest.writeString(image_url);
        dest.writeString(decription);
        dest.writeString(signer);
        dest.writeString(ref_type);
        dest.writeString(ref_id);
        dest.writeString(target);
        // Second write of tag_list, kept so that the constructor's final read has a value to
        // consume.
        dest.writeString(tag_list);
    }
}

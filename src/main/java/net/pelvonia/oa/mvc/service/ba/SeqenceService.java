/*
 * Hands out hierarchical tree codes, keeping one stored counter per name plus parent code. A root
 * code has four characters and level n adds 2n more, so valid lengths are 4, 8, 14, 22 and so on.
 * The first call for a key creates its counter, and each later call increments the last segment
 * using digits 0-9 followed by a-z.
 */
package net.pelvonia.oa.mvc.service.ba;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaTreecodeSequenceMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaTreecodeSequence;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SeqenceService {
	
	@Resource
	private BaTreecodeSequenceMapper baTreecodeSequenceMapper;
	  /**
	   * The method is synchronized so that the read followed by an insert or update does not
	   * interleave within this instance. A null parentCode makes the name alone the key.
	   */
	  public synchronized String getNextCode(String name, String parentCode)
	  {
	    String nameUnique = name;
	    if (parentCode != null) {
	      nameUnique = nameUnique + parentCode;
	    }
	    BaTreecodeSequence sc = this.baTreecodeSequenceMapper.selectByPrimaryKey(nameUnique);
	    
	    if (sc == null)
	    {
	      String code = generateNewCode(parentCode);
	      sc = new BaTreecodeSequence();
	      sc.setCurrentCode(code);
	      sc.setName(nameUnique);
	      sc.setParent(parentCode);
	      this.baTreecodeSequenceMapper.insert(sc);
	      return code;
	    }
	    autoIncrement(sc);
	    this.baTreecodeSequenceMapper.updateByPrimaryKey(sc);
	    return sc.getCurrentCode();
	  }
	  
	  /**
	   * Level 1 is raised to 2, so a four-character root code increments all four characters. For
	   * example, "10011002100005" has length 14, which is level 3, so its last six characters
	   * become "100006".
	   */
	  private void autoIncrement(BaTreecodeSequence sc)
	  {
	    int level = whichLevel(sc.getCurrentCode().length());
	    if (level == 1) {
	      level = 2;
	    }
	    String parent = sc.getCurrentCode().substring(0, sc.getCurrentCode().length() - 2 * level);
	    String s = sc.getCurrentCode().substring(sc.getCurrentCode().length() - 2 * level);
	    char[] chars = s.toCharArray();
	    // 从末位开始递增: 0-9 后接 a-z, 'z' 归零并向前进位
	    for (int i = 0; i < chars.length; i++)
	    {
	      // '9' becomes 'a' and 'z' becomes '0' with a carry, so "1z" becomes "20".
	      if (chars[(chars.length - 1 - i)] == '9')
	      {
	        chars[(chars.length - 1 - i)] = 'a';
	        break;
	      }
	      if (chars[(chars.length - 1 - i)] != 'z')
	      {
	        chars[(chars.length - 1 - i)]++;
	        break;
	      }
	      chars[(chars.length - 1 - i)] = '0';
	    }
	    sc.setCurrentCode(parent + new String(chars));
	  }
	  
	  /**
	   * For a parent at level L, this appends "1", 2L zeros and "1", which is a level L+1 segment.
	   * For example, "1001" gives "10011001".
	   */
	  private String generateNewCode(String parentCode)
	  {
	    if (StringUtils.isEmpty(parentCode)) {
	      return "1001";
	    }
	    StringBuilder buf = new StringBuilder(parentCode);
	    buf.append("1");
	    int level = whichLevel(parentCode.length());
	    for (int i = 0; i < 2 * (level + 1) - 2; i++) {
	      buf.append("0");
	    }
	    buf.append("1");
	    return buf.toString();
	  }
	  
	  /**
	   * Lengths that are not on the 4, 8, 14, 22 ladder, such as 6 or 10, throw.
	   */
	  private int whichLevel(int length)
	  {
	    if (length < 4) {
	      throw new RuntimeException("Not ruled lenght");
	    }
	    if (length == 4) {
	      return 1;
	    }
	    return whichLevel(length, 4, 1);
	  }
	  
	  private int whichLevel(int length, int lastSum, int lastLevel)
	  {
	    int currentSum = lastSum + 2 * (lastLevel + 1);
	    if (length == currentSum) {
	      return lastLevel + 1;
	    }
	    if (length > currentSum) {
	      return whichLevel(length, currentSum, lastLevel + 1);
	    }
	    throw new RuntimeException("Not ruled lenght");
	  }
	  
	  /**
	   * Prints "10011002100006".
	   */
	  public static void main(String[] args)
	  {
	    SeqenceService ss = new SeqenceService();
	    BaTreecodeSequence sc = new BaTreecodeSequence();
	    sc.setCurrentCode("10011002100005");
	    ss.autoIncrement(sc);
	    System.out.println(sc.getCurrentCode());
	  }
}

/*
 * Reads prizes from the vault server in two steps. The parcel is decoded into PrizeFactory
 * entries, and each one is then turned into a Prize. Entries whose factory yields no prize are
 * dropped, so getPrizes may hold fewer entries than the server sent.
 */
package ie.ralvolin.thepryzmanor.vault.message.items;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.model.Prize;
import ie.ralvolin.thepryzmanor.vault.model.PrizeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Receive a list of prizes from the server.
 * PRIZE_LIST_RESPONSE
 * 
 *
 */
public class VaultPrizeListResponse extends Response
{
    private List<Prize> prizes;
    
    public VaultPrizeListResponse()
    {
        super(VaultMessageMap.PRIZE_LIST_RESPONSE.getAddress());
        prizes = new ArrayList<Prize>();
    }
    
    @Override
    public void deserialize(Parcel p) throws FieldTypeMismatchException, ParcelUnderflowException
    {
        super.deserialize(p);
        List<PrizeFactory> factories = new ArrayList<PrizeFactory>();
        p.getList(factories, PrizeFactory.class);
        // The list is cleared first, so a repeated deserialize replaces the old prizes instead of
        // adding to them.
        prizes.clear();
        for(PrizeFactory f : factories)
        {
            Prize temp = f.getPrize();
            // Null results are skipped. For example, three factories where one gives null leave
            // two prizes.
            if(temp != null)
            {
                prizes.add(temp);
            }
        }
        
    }
    
    public List<Prize> getPrizes()
    {
        return prizes;
    }
}

/*
 * Imports a list of externally supplied transaction records into one profile, turning each into an
 * income, expense or transfer, resolving its account, credit card, category and subcategory by
 * name, saving it, and returning a text report with one line per record. importTransactions drives
 * the loop and calls the private lookup helpers, which share per-instance name caches so a
 * repeated name reaches the database once after it is found or created. When createMissing is set,
 * the helpers insert missing accounts, categories and subcategories instead of returning null. The
 * caller constructs the object and then calls importTransactions off the main thread; every
 * data-access object it opens is disposed in its finally block.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.Transferencia;
import cicero.minhasfinancas.entity.base.Transacao;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.system.ContaImage;
import cicero.minhasfinancas.entity.system.TransactionImport;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public final class ImportacaoFonteExternaUtil {

    private Context context;
    private int profileId;
    private List<TransactionImport> transactions;
    /**
     * When true, a missing account, category or subcategory is inserted instead of returned as
     * null, so the transaction is saved rather than reported as an error.
     */
    private boolean createMissing;
    /**
     * Set only when the caller asks for it and exactly one record is given; it alone decides
     * whether a notification is posted after a save.
     */
    private boolean singleImport;

    /**
     * The caches are keyed by the name exactly as supplied and hold only found or created entries,
     * so a name that was not found is searched again on every occurrence.
     */
    private HashMap<String, Conta> accountCache;
    /**
     * A cached card was loaded for the invoice date of the first transaction that used this key;
     * later transactions with the same key reuse that object whatever their own due date.
     */
    private HashMap<String, CartaoCredito> creditCardCache;
    private HashMap<String, CategoriaReceita> incomeCategoryCache;
    private HashMap<String, CategoriaDespesa> expenseCategoryCache;
    /**
     * First day of the current month, taken once at construction and used as the reference date
     * for every account lookup; constructed on the 17th of a month, it holds day 1 of that month
     * at local midnight.
     */
    private Date startOfMonth;

    public ImportacaoFonteExternaUtil(Context context,
                                      int profileId,
                                      List<TransactionImport> transactions,
                                      boolean createMissing,
                                      boolean singleImport) {
        this.context = context;
        this.profileId = profileId;
        this.transactions = transactions;
        this.createMissing = createMissing;
        // Example: singleImport requested with three records gives false here, so no notifications
        // are posted for any of them.
        this.singleImport = singleImport && transactions.size() == 1;

        //initialize the caches
        this.accountCache = new HashMap<>();
        this.creditCardCache = new HashMap<>();
        this.incomeCategoryCache = new HashMap<>();
        this.expenseCategoryCache = new HashMap<>();

        //current month
        this.startOfMonth = LocalDate.now().withDayOfMonth(1).toDate();
    }

    @Nullable
    private CartaoCredito getCreditCard(Date anyInvoiceDate, String creditCardName, CartoesCredito dal) {
        CartaoCredito card = this.creditCardCache.get(creditCardName);
        if(card == null) {
            //card is not on cache

            if (TextUtils.isDigitsOnly(creditCardName)) {
                //the credit card name is actually a number
                //search for the credit card by id
                card = dal.findById(profileId, creditCardName, anyInvoiceDate);
            } else {
                //card is actually a name
                card = dal.findByNumber(profileId, creditCardName);
                if (card != null) {
                    //search for the invoice
                    card = dal.findById(card.getId(), anyInvoiceDate);
                }
            }

            // Only a found card is cached, so a missing one is looked up again on the next
            // transaction that names it.
            if(card != null) {
                creditCardCache.put(creditCardName, card);
            }
        }
        return card;
    }

    @Nullable
    private CategoriaDespesa getExpenseCategory(String categoryName, CategoriasDespesa dal) {
        //search for the category
        CategoriaDespesa category = this.expenseCategoryCache.get(categoryName);
        if(category == null) {
            category = dal.findCategoriaByName(profileId, categoryName);

            //cache it, already if exists, to a better next find
            if (category != null) {
                this.expenseCategoryCache.put(categoryName, category);
            }

            if (this.createMissing && category == null) {
                //create a new category
                category = new CategoriaDespesa();
                category.setNome(categoryName);
                category.setCor(ThemeApplication.getColorFromAttr(this.context, R.attr.blueAccent));
                category.setProfileId(this.profileId);

                // The new category is cached right after the insert, so later transactions with
                // the same name reuse this object and no second category with that name is
                // inserted.
                dal.insertCategoria(category);

                expenseCategoryCache.put(categoryName, category);
            }
        }
        return category;
    }

    @Nullable
    private CategoriaReceita getIncomeCategory(String categoryName, CategoriasReceita dal) {
        //search for the category
        CategoriaReceita category = this.incomeCategoryCache.get(categoryName);
        if(category == null) {
            category = dal.findByName(profileId, categoryName);

            //cache it, already if exists, to a better next find
            if(category != null) {
                this.incomeCategoryCache.put(categoryName, category);
            }

            if (this.createMissing && category == null) {
                //create a new category
                category = new CategoriaReceita();
                category.setNome(categoryName);
                category.setCor(ThemeApplication.getColorFromAttr(this.context, R.attr.blueAccent));
                category.setProfileId(this.profileId);

                dal.insert(category);

                this.incomeCategoryCache.put(categoryName, category);
            }
        }
        return category;
    }

    @Nullable
    private Conta getAccount(String accountName, Contas dal) {
        // No account name: validateTransaction let it through for defaultAccount, which means the
        // profile's default account.
        if (TextUtils.isEmpty(accountName))
            return dal.findContaPadrao(this.profileId, startOfMonth);

        Conta account = this.accountCache.get(accountName);
        if(account == null) {
            //account not found on cache
            //search for the account
            FiltroConta filtro = new FiltroConta();
            filtro.setNome(accountName);
            filtro.setDataReferencia(startOfMonth);
            filtro.setProfileId(this.profileId);

            // If several accounts match the filter, only the first one returned is used and
            // cached.
            List<Conta> accounts = dal.listarContasSimples(filtro);
            if (!accounts.isEmpty()) {
                account = accounts.get(0);

                //cache it already if exists, for better next find
                this.accountCache.put(accountName, account);
            }

            if(this.createMissing && account == null) {
                CategoriasConta categoriesDal = new CategoriasConta();

                //create a new account
                account = new Conta();
                // The default account category is taken from the profileId given to this importer.
                account.setCategoria(categoriesDal.findDefault(this.profileId));
                account.setDescricao(accountName);
                account.setDataLancamento(new Date());
                // A created account starts with an initial balance of 0 and image id 0; the id
                // stays 0 when no image label matches below.
                account.getSaldo().setSaldoInicial(0d);
                account.setImageId(0);

                //check image
                for (ContaImage image : ContaImage.images) {
                    // Matching is case-insensitive and accepts equality or containment in either
                    // direction, and the first image in ContaImage.images that matches wins.
                    // Example: the label "wallet" and account "My Wallet" match because "my
                    // wallet" contains "wallet".
                    String imageName = UIUtils.getString(image.getLabelRes()).toLowerCase();
                    String normalizedAccountName = accountName.toLowerCase();
                    if (normalizedAccountName.equals(imageName)
                            || normalizedAccountName.contains(imageName)
                            || imageName.contains(normalizedAccountName)) {
                        account.setImageId(image.getIconRes());
                        break;
                    }
                }

                account.setAtiva(true);
                account.setExibirTelaResumo(true);
                account.setProfileId(profileId);

                dal.salvarConta(account);

                // This category data-access object exists only on the create path, so it is
                // disposed here, right after the account is saved, and not in importTransactions.
                categoriesDal.dispose();

                //cache it
                this.accountCache.put(accountName, account);
            }
        }

        return account;
    }

    @Nullable
    private SubcategoriaDespesa getExpenseSubcategory(CategoriaDespesa category,
                                                      String subcategoryName,
                                                      SubcategoriasDespesas dal) {
        SubcategoriaDespesa subcategory = dal.findByNome(category.getId(), subcategoryName);
        if(this.createMissing && subcategory == null) {
            subcategory = createExpenseSubcategory(category, subcategoryName, R.color.blueAccent, dal);
        }
        return subcategory;
    }

    @Nullable
    private SubcategoriaReceita getIncomeSubcategory(CategoriaReceita category,
                                                      String subcategoryName,
                                                      SubcategoriasReceitas dal) {
        SubcategoriaReceita subcategory = dal.findByName(category.getId(), subcategoryName);
        if(this.createMissing && subcategory == null) {
            subcategory = createIncomeSubcategory(category, subcategoryName, R.color.blueAccent, dal);
        }
        return subcategory;
    }

    /**
     * The colour here is resolved from a colour resource through the App resources, while
     * categories take theirs from a theme attribute.
     */
    private SubcategoriaDespesa createExpenseSubcategory(CategoriaDespesa parent, String subcategoryName, @ColorRes int color, SubcategoriasDespesas dal) {
        SubcategoriaDespesa subcategory = new SubcategoriaDespesa();
        subcategory.setIdCategoria(parent.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(color));
        subcategory.setNome(subcategoryName);
        subcategory.setProfileId(this.profileId);

        dal.insertSubcategoria(subcategory);

        return subcategory;
    }

    private SubcategoriaReceita createIncomeSubcategory(CategoriaReceita parent, String subcategoryName, @ColorRes int color, SubcategoriasReceitas dal) {
        SubcategoriaReceita subcategory = new SubcategoriaReceita();
        subcategory.setIdCategoria(parent.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(color));
        subcategory.setNome(subcategoryName);
        subcategory.setProfileId(this.profileId);

        dal.insertSubcategoria(subcategory);

        return subcategory;
    }

    /**
     * The lambda is posted to the App handler, so the notification runs on that handler's thread
     * and not on the importing worker thread. Transaction types other than Despesa and Receita
     * produce no notification.
     */
    private void notifyTransaction(Context context, Transacao transaction) {
        //send the notification on the app handler
        App.getInstance().getHandler().post(() -> {
            if(transaction instanceof Despesa) {
                NotificationManager.getInstance().notifyExpense(context, (Despesa) transaction);

            } else if(transaction instanceof Receita) {
                NotificationManager.getInstance().notifyIncome(context, (Receita) transaction);
            }
        });
    }

    /**
     * Only income and expense records pass through this check. An empty account is allowed only
     * with defaultAccount, which getAccount turns into the profile's default account. A negative
     * amount is rejected, but an amount of 0 passes.
     */
    private void validateTransaction(TransactionImport transaction) throws Exception {
        if(TextUtils.isEmpty(transaction.getAccount()) && !transaction.isDefaultAccount()) {
            throw new Exception("Account cannot be null or empty for a transfer. You can set defaultAccount as true if you want.");
        }
        if(transaction.getAmount() < 0) {
            throw new Exception("Transaction amount must be grater than 0.");
        }
    }

    @WorkerThread
    public String importTransactions() {
        Contas accountsDal = new Contas();
        CategoriasDespesa expenseCategoriesDal = new CategoriasDespesa();
        CategoriasReceita incomeCategoriesDal = new CategoriasReceita();
        SubcategoriasReceitas incomeSubcategoriesDal = new SubcategoriasReceitas();
        SubcategoriasDespesas expenseSubcategoriesDal = new SubcategoriasDespesas();
        CartoesCredito creditCardsDal = new CartoesCredito();
        Despesas expensesDal = new Despesas();
        Receitas incomesDal = new Receitas();
        Transferencias transfersDal = new Transferencias();

        // This flag decides whether an expense may keep its credit card; without it the card is
        // dropped and the expense goes to an account.
        boolean hasCreditCardAccess = FeaturesAccess.hasLocalStateAccess();

        StringBuilder result = new StringBuilder();

        Conta account;
        CartaoCredito creditCard;

        try {
            for(TransactionImport transaction : this.transactions) {
                try {
                    String statusText = "";

                    switch (transaction.getTransactionType()) {
                        case INCOME:
                            // Validation runs before conversion, so a record with no account and
                            // no defaultAccount fails before any lookup or insert.
                            validateTransaction(transaction);
                            //Validate transaction information first
                            Receita income = transaction.toReceita();
                            //account
                            account = getAccount(income.getConta().getDescricao(), accountsDal);
                            income.setConta(account);
                            if (income.getConta() == null) {
                                throw new Exception("Account \"" + transaction.getAccount() + "\" not found.");
                            }
                            //category
                            income.setCategoria(getIncomeCategory(income.getCategoria().getNome(), incomeCategoriesDal));
                            if (income.getCategoria() == null) {
                                throw new Exception("Category \"" + transaction.getCategory() + "\" not found.");
                            }
                            //subcategory
                            income.setSubcategoria(getIncomeSubcategory(income.getCategoria(), income.getSubcategoria().getNome(), incomeSubcategoriesDal));
                            if (income.getSubcategoria() == null) {
                                throw new Exception("Subcategory \"" + transaction.getSubcategory() + "\" not found.");
                            }

                            //save the income
                            income.setIdOrigem(incomesDal.getNextId());
                            income.setIdPai(income.getId());
                            income.setProfileId(this.profileId);

                            if (!income.isRecorrenciaParcelada()) {
                                incomesDal.salvar(income);
                            } else {
                                //parceled
                                for (int i = 1; i <= income.getNumeroParcelas().intValue(); i++) {
                                    income.setDocumentId(income.newUuid());
                                    incomesDal.salvar(income);
                                    income.setNumeroParcela(i + 1);
                                    income.setDataVencimento(income.getDataVencimentoDT().plusMonths(1).toDate());
                                }
                            }

                            if (this.singleImport) {
                                notifyTransaction(this.context, income);
                            }

                            statusText = "OK";
                            break;
                        case EXPENSE:
                            validateTransaction(transaction);
                            //Validate transaction information first
                            Despesa expense = transaction.toDespesa();

                            // The warning is written to statusText first, and the expense branch
                            // appends "OK" with +=, so the final status reads the warning followed
                            // by OK.
                            if(!hasCreditCardAccess) {
                                //prevent the use of credit card if the user does not have the feature
                                expense.setCartaoCredito(null);
                                statusText = "Warning: User does not have credit card feature. Credit card ignored. ";
                            }

                            // An expense with a card skips account resolution and keeps the
                            // account from the conversion. The card is looked up by the raw credit
                            // card text of the record and the expense's due date.
                            if (expense.getCartaoCredito() != null) {
                                creditCard = getCreditCard(expense.getDataVencimento(), transaction.getCreditCard(), creditCardsDal);
                                expense.setCartaoCredito(creditCard);
                                if (expense.getCartaoCredito() == null) {
                                    throw new Exception("Credit card \"" + transaction.getCreditCard() + "\" not found.");
                                }
                            } else {
                                //replace the account for validated one

                                account = getAccount(expense.getConta().getDescricao(), accountsDal);
                                expense.setConta(account);
                                if (expense.getConta() == null) {
                                    throw new Exception("Account \"" + transaction.getAccount() + "\" not found.");
                                }
                            }
                            //category
                            expense.setCategoria(getExpenseCategory(expense.getCategoria().getNome(), expenseCategoriesDal));
                            if (expense.getCategoria() == null) {
                                throw new Exception("Category \"" + transaction.getCategory() + "\" not found.");
                            }
                            //subcategory
                            expense.setSubcategoria(getExpenseSubcategory(expense.getCategoria(), expense.getSubcategoria().getNome(), expenseSubcategoriesDal));
                            if (expense.getSubcategoria() == null) {
                                throw new Exception("Subcategory \"" + transaction.getSubcategory() + "\" not found.");
                            }

                            //save the expense
                            expense.setIdOrigem(expensesDal.getNextId());
                            expense.setIdPai(expense.getId());
                            expense.setProfileId(this.profileId);

                            if (!expense.isRecorrenciaParcelada()) {
                                expensesDal.saveDespesa(expense);
                            } else {
                                //parceled
                                for (int i = 1; i <= expense.getNumeroParcelas().intValue(); i++) {
                                    expense.setDocumentId(expense.newUuid());
                                    expensesDal.saveDespesaChecked(expense, i > 1);
                                    expense.setNumeroParcela(i + 1);
                                    expense.setDataVencimento(expense.getDataVencimentoDT().plusMonths(1).toDate());
                                }
                            }

                            if (this.singleImport) {
                                notifyTransaction(this.context, expense);
                            }

                            statusText += "OK";
                            break;
                        case TRANSFER:
                            // Transfers skip validateTransaction and need both a source and a
                            // target account name; defaultAccount is not considered here.
                            if (!TextUtils.isEmpty(transaction.getSourceAccount())
                                    && !TextUtils.isEmpty(transaction.getTargetAccount())) {

                                Transferencia transfer = transaction.toTransferencia();

                                //source account
                                account = getAccount(transfer.getContaOrigem().getDescricao(), accountsDal);
                                transfer.setContaOrigem(account);
                                if (transfer.getContaOrigem() == null) {
                                    throw new Exception("Source account \"" + transaction.getSourceAccount() + "\" not found.");
                                }

                                //target account
                                account = getAccount(transfer.getContaDestino().getDescricao(), accountsDal);
                                transfer.setContaDestino(account);
                                if (transfer.getContaDestino() == null) {
                                    throw new Exception("Target account \"" + transaction.getTargetAccount() + "\" not found.");
                                }

                                // The comparison uses Conta.equals on the two resolved accounts,
                                // so a source and target that resolve to the same account are
                                // rejected.
                                if (transfer.getContaOrigem().equals(transfer.getContaDestino())) {
                                    throw new Exception("Source and target account must be different.");
                                }

                                transfer.setIdOrigem(transfersDal.getNextId());
                                transfer.setIdPai(transfer.getId());
                                transfer.setProfileId(this.profileId);

                                // The installment loop matches the income one: a new document id
                                // per save and the due date advanced one month each time.
                                if (transfer.isRecorrenciaParcelada()) {
                                    //parceled
                                    for (int i = 1; i <= transfer.getNumeroParcelas().intValue(); i++) {
                                        transfer.setDocumentId(transfer.newUuid());
                                        transfersDal.saveTransferencia(transfer);
                                        transfer.setNumeroParcela(i + 1);
                                        transfer.setDataVencimento(transfer.getDataVencimentoDT().plusMonths(1).toDate());
                                    }
                                } else {
                                    transfersDal.saveTransferencia(transfer);
                                }

                                statusText = "OK";
                            } else {
                                throw new Exception("Either source or target account cannot be null or empty for a transfer.");
                            }
                            break;
                        // An unknown type is reported through statusText without the ERROR prefix,
                        // and nothing is saved.
                        default:
                            statusText = "Transaction type \"" + transaction.getTransactionType() + "\" invalid.";
                            break;
                    }

                    result.append("Transaction \"").append(transaction.getDescription()).append("\" Result => ")
                            .append(statusText).append("\n");

                } catch (Exception ex) {
                    // ex.getMessage() carries the text of the exceptions thrown above, for example
                    // Account "x" not found.
                    result.append("Transaction \"").append(transaction.getDescription()).append("\" Result => ERROR: ")
                            .append(ex.getMessage()).append("\n");
                }
            }
        } catch (Exception ex) {
            // This catch handles only exceptions that escape the per-record catch, such as one
            // raised while iterating the list. The line is not tied to any record, and the
            // exception is also sent to Crashlytics.
            result.append("\" Result => ERROR: ").append(ex.getMessage()).append("\n");
            FirebaseCrashlytics.getInstance().recordException(ex);

        } finally {
            // Every data-access object opened at the start is disposed here whether the loop
            // finishes or fails; the expense category one is released through disposeDataAccess
            // instead of dispose.
            accountsDal.dispose();
            expenseCategoriesDal.disposeDataAccess();
            incomeCategoriesDal.dispose();
            incomeSubcategoriesDal.dispose();
            expenseSubcategoriesDal.dispose();
            creditCardsDal.dispose();
            expensesDal.dispose();
            incomesDal.dispose();
            transfersDal.dispose();
        }

        return result.toString();
    }
}
